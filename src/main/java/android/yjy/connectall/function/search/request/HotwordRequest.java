/*
 * Describes a "search_hot_load" request: getAction names it and getData hands back a payload
 * object whose type the constructor sets to 1.
 */
package android.yjy.connectall.function.search.request;

import android.yjy.connectall.base.BaseRequestParam;

public class HotwordRequest extends BaseRequestParam{
    public Data data = new Data();

    public HotwordRequest() {
        data.type = 1;
    }

    @Override
    public String getAction() {
        return "search_hot_load";
    }

    @Override
    public Object getData() {
        return data;
    }

    public class Data{
        int type;
    }
}
