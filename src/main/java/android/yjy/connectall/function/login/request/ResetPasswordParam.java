/*
 * Final reset request carrying phone, SMS code and password under the action "reset_password". The
 * password is stored exactly as given; ResetPasswordActivity passes the output of MD5.GetMD5Code.
 */
package android.yjy.connectall.function.login.request;

import android.yjy.connectall.base.BaseRequestParam;

public class ResetPasswordParam extends BaseRequestParam {

    String action = "reset_password";
    Data data = new Data();

    public ResetPasswordParam(String phone, String code, String password){
        data.phone = phone;
        data.code = code;
        data.password = password;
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
        String code;
        String password;
    }
}
