/*
 * Login request parameter. The constructor stores username and password in a Data holder;
 * getAction returns the fixed action "login", and getData returns that holder as the payload.
 */
package android.yjy.connectall.function.login.request;

import android.yjy.connectall.base.BaseRequestParam;

public class LoginRequestParam extends BaseRequestParam {

    public Data data = new Data();

    /**
     * 登录方法
     * @param username 账号
     * @param password 密码
     */
    public LoginRequestParam(String username, String password){
        data.username = username;
        data.password = password;
    }

    @Override
    public String getAction() {
        return "login";
    }

    @Override
    public Object getData() {
        return data;
    }

    class Data{
        private String username;
        private String password;
    }
}
