/*
 * Shape of the update-check reply, which Gson fills by field name. info holds the update details
 * and stays null if the reply has no info object.
 */
package android.yjy.connectall.update.bean;

public class CheckUpdateResult {

    public int status;
    public Info info;

    public static class Info {
        public boolean update;//是否需要更新
        public int update_type;//更新类型
        public String apk_url;//更新包的URL
        public long apk_size;//更新包的大小
        public String apk_hash;//更新包的哈希值
        public String msg;//新版本的升级说明
        public int version_code;//最新版本的version code
    }
}
