/*
 * Holds the card list reply in the shape Gson maps it to: a status, and an info block with the
 * party and the page of contacts. print logs the status and then one line per contact.
 */
package android.yjy.connectall.function.contact.model;

import android.util.Log;
import android.yjy.connectall.bean.Contact;

import java.util.List;

public class ContactRequestResult {

    public int status;

    public Info info;

    public static class Info{
        public int party;

        public List<Contact> list;
    }

    public void print(){
        Log.v("ContactRequestResult","status:"+status);
        for(Contact c : info.list ) {
            Log.v("ContactRequestResult", c.name + " "  + c.company  + " "+ c.phone + " " + c.job + " "+ c.coll_status);
        }
    }
}
