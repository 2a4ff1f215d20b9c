/*
 * Nested getters give the keyword strings as getInfo().getList() and then getKeyword() on each
 * item; fields that are never filled stay null, so callers check each step.
 */
package android.yjy.connectall.function.search.model;

import java.util.List;

/**
 * Result of search_hot_load: info.list holds the hot keywords.
 */
public class HotwordModel {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private List<Hotword> list;

        public List<Hotword> getList() {
            return list;
        }
    }

    public static class Hotword {
        private String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
