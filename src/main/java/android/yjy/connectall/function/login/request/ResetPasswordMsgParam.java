/*
 * Asks the server to send a reset-password SMS. The payload holds only the phone number, and the
 * action is "sms_send_resetpwd".
 */
package android.yjy.connectall.function.login.request;

import android.yjy.connectall.base.BaseRequestParam;

public class ResetPasswordMsgParam extends BaseRequestParam {

    String action = "sms_send_resetpwd";
    Data data = new Data();

    public ResetPasswordMsgParam(String phone){
        data.phone = phone;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public Object getData() {
        return data;
    }

    class Data{
        String phone;
    }
}
