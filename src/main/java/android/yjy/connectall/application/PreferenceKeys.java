package android.yjy.connectall.application;

public class PreferenceKeys {

    /**
     * The version code the user chose to skip.
     */
    public static final String UPDATE_PASS_VERSION = "update_pass_version";
}
