/*
 * Builds the "card_list_load" request for one page of a party's cards, carrying party, start
 * offset and page size in data, which getData returns. ABFragment passes its currentItemIndex as
 * start and 20 as count, so start is the number of cards it has already loaded.
 */
package android.yjy.connectall.function.contact.request;

import android.yjy.connectall.base.BaseRequestParam;

public class ContactRequestParam extends BaseRequestParam {
    // party 名片类别
    // start 分页开始
    // count 分页大小
    public Data data = new Data();

    public ContactRequestParam(int party, int start, int count) {
        this.data.party = party;
        this.data.start = start;
        this.data.count = count;
    }

    @Override
    public String getAction() {
        return "card_list_load";
    }

    @Override
    public Object getData() {
        return data;
    }

    class Data {
        private int party;
        private int start;
        private int count;
    }
}
