/*
 * Builds the card update request by copying fields of a Card into a flat payload, which getData
 * returns.
 */
package android.yjy.connectall.function.mine.request;

import android.yjy.connectall.base.BaseRequestParam;
import android.yjy.connectall.bean.Card;

public class SaveRequestParam extends BaseRequestParam {

    @Override
    public String getAction() {
        return "card_info_update";
    }

    @Override
    public Object getData() {
        return data;
    }

    class Data {
        public String uid;
        public String name;
        public int sex;
        public String phone;
        public String company;
        public String job;
        public String region;
        public int party;
        public int show_flag;
        public String brand;
        public String brief;
        public String detail;
    }

    public Data data = new Data();

    /**
     * Every field except brief and detail comes from user_info; those two come from project_info.
     * Both must be non-null, or the copy throws a NullPointerException. The numeric user id is
     * sent as a string (42 becomes "42"), while sex, party and show_flag stay ints.
     */
    public SaveRequestParam(Card mCardInfo) {
        data.uid = String.valueOf(mCardInfo.user_info.id);
        data.name = mCardInfo.user_info.name;
        data.sex = mCardInfo.user_info.sex;
        data.phone = mCardInfo.user_info.phone;
        data.company = mCardInfo.user_info.company;
        data.job = mCardInfo.user_info.job;
        data.region = mCardInfo.user_info.region;
        data.party = mCardInfo.user_info.party;
        data.show_flag = mCardInfo.user_info.show_flag;
        data.brand = mCardInfo.user_info.brand;
        data.brief = mCardInfo.project_info.brief;
        data.detail = mCardInfo.project_info.detail;
    }
}
