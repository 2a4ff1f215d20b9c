/*
 * Registration request parameter. The constructor copies phone, password, name, company, brand,
 * job and the integer party into a Data holder, which getData returns as the payload. getAction
 * returns the action field, which is set to "register" and is never changed by this class.
 */
package android.yjy.connectall.function.login.request;

import android.yjy.connectall.base.BaseRequestParam;

public class RegisterRequestParam extends BaseRequestParam{

    String action = "register";
    Data data = new Data();

    public RegisterRequestParam(String phone, String password, String name
    , String company, String brand, String job, int party){
        data.phone = phone;
        data.password = password;
        data.name = name;
        data.company = company;
        data.brand = brand;
        data.job = job;
        data.party = party;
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
        String password;
        String name;
        String company;
        String brand;
        String job;
        int party;
    }
}
