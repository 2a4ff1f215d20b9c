/*
 * Same shape as the hot-word result, but each KeyWord exposes its keyword as a public field rather
 * than a getter; unset info or list stays null.
 */
package android.yjy.connectall.function.search.model;

import java.util.List;

/**
 * Result of search_history_load: info.list holds my past keywords.
 */
public class SearchHistoryModel {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private List<KeyWord> list;

        public List<KeyWord> getList() {
            return list;
        }
    }

    public static class KeyWord {
        public String keyword;
    }
}
