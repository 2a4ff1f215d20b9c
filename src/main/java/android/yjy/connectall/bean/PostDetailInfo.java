/*
 * Parsed detail of one post: header fields, author head and uid, and an HTML body nested under
 * content.content.
 */
package android.yjy.connectall.bean;

/**
 * 帖子详情
 */
public class PostDetailInfo {
    public String title;
    public String author;
    public String updated_time;
    //作者头像地址
    public String userhead;
    //作者的uid
    public long created_by;
    public Content content;

    public static class Content {
        //帖子内容 HTML
        public String content;
    }

    /**
     * Leaves out userhead and the HTML body, so log lines stay short.
     */
    @Override
    public String toString() {
        return "PostDetailInfo{" +
                "title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", updated_time='" + updated_time + '\'' +
                ", created_by=" + created_by +
                '}';
    }
}
