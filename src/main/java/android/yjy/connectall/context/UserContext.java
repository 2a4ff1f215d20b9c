/*
 * Holds the current user's identity and card in static fields. The uid and randcode come from the
 * stored login id, which is split on an underscore into exactly two parts.
 */
package android.yjy.connectall.context;

import android.text.TextUtils;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.bean.Card;
import android.yjy.connectall.config.SpConfig;

public class UserContext {

    private static String mUid;
    public static long mCurrentChatUser;
    private static Card mCardInfo;

    public static String getMineUid() {
        if(TextUtils.isEmpty(mUid)){
            // Only a non-empty uid stays cached; an empty result is not kept, so the next call
            // reads preferences again.
            mUid = getLoginInfo(0);
        }
        return mUid;
    }

    public static String getMineRandcode() {
        // Not cached, so preferences are read on every call.
        return getLoginInfo(1);
    }

    private static String getLoginInfo(int index) {
        String login_id = SpConfig.getLoginId(MApplication.applicationContext);
        if (!TextUtils.isEmpty(login_id)) {
            String[] ids = login_id.split("_");
            // Only an id with exactly two parts yields a value; for example "12_ab" gives uid "12"
            // and randcode "ab", while "12" or "1_2_3" gives an empty string.
            if (ids != null && ids.length == 2) {
                return ids[index];
            }
        }
        return "";
    }

    public static void setmCardInfo(Card info){
        mCardInfo = info;
    }

    public static Card getmCardInfo(){
        return mCardInfo;
    }
}
