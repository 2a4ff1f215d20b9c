/*
 * Describes a "search_card" request that carries the given keyword in its payload; getAction
 * supplies the action name and getData returns that payload object.
 */
package android.yjy.connectall.function.search.request;

import android.yjy.connectall.base.BaseRequestParam;

public class SearchUserRequest extends BaseRequestParam{
    public Data data = new Data();

    public SearchUserRequest(String keyword) {
        data.keyword = keyword;
    }

    @Override
    public String getAction() {
        return "search_card";
    }

    @Override
    public Object getData() {
        return data;
    }

    public class Data{
        String keyword;
    }
}
