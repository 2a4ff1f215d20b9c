/*
 * Builds the "find_banner_load" request, whose data payload holds a single party value. getAction
 * names the request and getData returns that payload.
 */
package android.yjy.connectall.function.discovery.request;

import android.yjy.connectall.base.BaseRequestParam;

public class DiscoverTitleRequestParam extends BaseRequestParam{
    class Data{
        int party;
    }

    Data data = new Data();
    public DiscoverTitleRequestParam(int party){
        data.party = party;
    }

    @Override
    public String getAction() {
        return "find_banner_load";
    }

    @Override
    public Object getData() {
        return data;
    }
}
