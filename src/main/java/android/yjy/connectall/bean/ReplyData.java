/*
 * One parsed reply to a post, with the replier's uid, name and head image.
 */
package android.yjy.connectall.bean;

/**
 * 帖子的一条回复
 */
public class ReplyData {
    public long id;
    //回复内容
    public String content;
    //回复者的uid
    public long created_by;
    //回复者的名字
    public String author;
    //回复者头像地址
    public String userhead;
    public String created_time;
}
