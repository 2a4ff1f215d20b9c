/*
 * Carries a banner/title result: a status and message, plus an Info with a count and a list of
 * TitleInfo entries, each holding an id and a src string.
 */
package android.yjy.connectall.function.discovery.model;

import java.io.Serializable;
import java.util.List;

public class TitleRequestResult {
    public int status;
    public String msg;
    public Info info;

    public static class TitleInfo implements Serializable {
        public long id;
        public String src;
    }

    public static class Info{
        public int count;
        public List<TitleInfo> list;
    }
}
