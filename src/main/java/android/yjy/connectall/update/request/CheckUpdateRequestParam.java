/*
 * Request body for the update check: the action is check_update, and the data object carries the
 * client version, the channel and the version the user skipped.
 */
package android.yjy.connectall.update.request;

import android.yjy.connectall.base.BaseRequestParam;

public class CheckUpdateRequestParam extends BaseRequestParam {

    public Data data = new Data();

    public CheckUpdateRequestParam(int client_version, String client_channel, int pass_version){
        data.pass_version = pass_version;
        data.client_channel = client_channel;
        data.client_version = client_version;
    }

    @Override
    public String getAction() {
        return "check_update";
    }

    @Override
    public Object getData() {
        return data;
    }

    /**
     * The fields are private but the outer constructor sets them, which access from the enclosing
     * class allows.
     */
    class Data {
        private int client_version;
        private String client_channel;
        private int pass_version;
    }
}
