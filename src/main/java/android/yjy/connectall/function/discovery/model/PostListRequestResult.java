/*
 * Carries a post-list result: a status code, plus an Info holding a party value and one page of
 * PostsData entries.
 */
package android.yjy.connectall.function.discovery.model;

import android.yjy.connectall.bean.PostsData;

import java.util.List;

public class PostListRequestResult {
    public int status;

    public Info info;

    public static class Info{
        public int party;
        public List<PostsData> list;
    }
}
