/*
 * One parsed entry of a post list, with cover image address and summary.
 */
package android.yjy.connectall.bean;

/**
 * 帖子列表中的一项
 */
public class PostsData {
    public long id;
    public String title;
    //摘要
    public String summary;
    public String author;
    public String created_time;
    //封面图片地址
    public String cover;
}
