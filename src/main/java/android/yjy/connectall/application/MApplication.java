/*
 * Keeps process-wide static state: the application context and the shared request helper, both
 * assigned in onCreate and null before it runs, plus one database session per uid, cached for the
 * life of the process. Login uid, randcode and card are read and written through UserContext;
 * build version and flavor come from BuildConfig.
 */
package android.yjy.connectall.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.yjy.connectall.BuildConfig;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Card;
import android.yjy.connectall.context.UserContext;
import android.yjy.connectall.database.DaoMaster;
import android.yjy.connectall.database.DaoSession;

import java.util.HashMap;
import java.util.Map;

public class MApplication extends Application {

    public static Context applicationContext;
    public static JxlRequestUtil mRequestUtils;
    /**
     * The uid of the user whose chat is open, -1 when no chat is open.
     */
    public static long mCurrentChatUser = -1;
    private static Map<Long, DaoSession> daoSessionMap = new HashMap<Long, DaoSession>();

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        // Built once here, so a single request helper serves every caller in the process.
        mRequestUtils = new JxlRequestUtil(this);
    }

    /**
     * The uid of the stored login, -1 when nobody is logged in.
     */
    public static long getMineUid() {
        String uid = UserContext.getMineUid();
        // A null or empty stored uid gives -1; a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        return TextUtils.isEmpty(uid) ? -1 : Long.parseLong(uid);
    }

    public static String getMineRandcode() {
        return UserContext.getMineRandcode();
    }

    public static Card getmCardInfo() {
        return UserContext.getmCardInfo();
    }

    public static void setmCardInfo(Card info) {
        UserContext.setmCardInfo(info);
    }

    public static int getVersion() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getChannelName() {
        return BuildConfig.FLAVOR;
    }

    /**
     * One session per uid, each on its own database file.
     */
    public static synchronized DaoSession getDaoSession(Context context, long uid) {
        // Synchronized so two threads asking for the same uid cannot open two helpers; sessions
        // are never removed from the map. Example: uid 42 opens connectall_42.db once, and later
        // calls get the cached session.
        DaoSession daoSession = daoSessionMap.get(uid);
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "connectall_" + uid + ".db", null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
            daoSessionMap.put(uid, daoSession);
        }
        return daoSession;
    }
}
