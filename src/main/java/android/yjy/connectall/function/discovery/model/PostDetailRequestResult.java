/*
 * Carries the result of a post-detail request: an integer status code and a PostDetailInfo holding
 * the post's details.
 */
package android.yjy.connectall.function.discovery.model;

import android.yjy.connectall.bean.PostDetailInfo;

public class PostDetailRequestResult {
    public int status;
    public PostDetailInfo info;

    @Override
    public String toString() {
        return "PostDetailRequestResult{" +
                "status=" + status +
                ", info=" + info +
                '}';
    }
}
