/*
 * Builds the "connections_list_load" request for one page of a card's connections: uid picks the
 * card, start gives the offset and count the page size, all held in data and returned by getData.
 */
package android.yjy.connectall.function.contact.request;

import android.yjy.connectall.base.BaseRequestParam;

public class ContactMapRequestParam extends BaseRequestParam {
    // uid 名片id
    // start 分页开始
    // count 分页大小

    Data data = new Data();

    public ContactMapRequestParam(long uid, int start, int count){
        this.data.uid = uid;
        this.data.start = start;
        this.data.count = count;
    }

    @Override
    public String getAction() {
        return "connections_list_load";
    }

    @Override
    public Object getData() {
        return data;
    }

    class Data {
        long uid;
        int start;
        int count;
    }
}
