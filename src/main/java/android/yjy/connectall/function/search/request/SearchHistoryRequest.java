/*
 * Describes a "search_history_load" request whose private payload, with its type set to 1 in the
 * constructor, is reachable only through getData alongside the action name.
 */
package android.yjy.connectall.function.search.request;

import android.yjy.connectall.base.BaseRequestParam;

public class SearchHistoryRequest extends BaseRequestParam{

    private Data data = new Data();

    public SearchHistoryRequest() {
        data.type = 1;
    }

    @Override
    public String getAction() {
        return "search_history_load";
    }

    @Override
    public Object getData() {
        return data;
    }

    public class Data{
        int type;
    }
}
