/*
 * Gson model of the login reply. It holds status, msg and an info object carrying the user
 * contact, a collection status, the login id, project info and the list of connections.
 */
package android.yjy.connectall.function.login.model;

import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.bean.MyRelationPeople;
import android.yjy.connectall.bean.ProjectInfo;

import java.util.List;

public class LoginRequestResult {

    public int status;
    public String msg;

    public Info info;

    public static class Info {

        public Contact user_info;
        public int collection_status;
        public String login_id;
        public ProjectInfo project_info;
        public List<MyRelationPeople> connections_list;
    }
}
