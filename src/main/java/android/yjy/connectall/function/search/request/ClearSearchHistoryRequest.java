/*
 * Builds the "search_history_clear" request: the constructor fixes the payload type at 1 and
 * stores the given uid and random code in public fields, while getAction and getData supply the
 * action name and payload.
 */
package android.yjy.connectall.function.search.request;

import android.yjy.connectall.base.BaseRequestParam;

public class ClearSearchHistoryRequest extends BaseRequestParam{
    public String action;
    public Data data=new Data();
    public long uid;
    public String randcode;
    public ClearSearchHistoryRequest(long my_uid,String random_code){
        data.type=1;
        uid = my_uid;
        randcode =random_code;
    }
    @Override
    public String getAction() {
        return "search_history_clear";
    }
    @Override
    public Object getData() {
        return data;
    }
    public static class Data{
        public int type;
    }
}
