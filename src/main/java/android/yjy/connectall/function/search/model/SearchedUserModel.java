package android.yjy.connectall.function.search.model;

import android.yjy.connectall.bean.Contact;

import java.util.List;

/**
 * Result of search_card: info.list holds the cards found; info is null when nothing matched.
 */
public class SearchedUserModel {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private List<Contact> list;

        public List<Contact> getList() {
            return list;
        }
    }
}
