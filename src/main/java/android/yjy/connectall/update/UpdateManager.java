/*
 * Asks the server whether a newer build exists. checkUpdate reads from preferences the version the
 * user chose to skip and sends it, with the app's version and channel, as a check_update request.
 * On success it parses the JSON reply into CheckUpdateResult and passes it to the caller's
 * callback. Network errors are swallowed, so the callback runs only when a response body arrives.
 */
package android.yjy.connectall.update;

import android.content.Context;
import android.util.Log;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.application.PreferenceKeys;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.update.bean.CheckUpdateResult;
import android.yjy.connectall.update.request.CheckUpdateRequestParam;
import android.yjy.connectall.util.PreferenceUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sylanor.netmodule.callback.CallBackListener;

public class UpdateManager {

    private static UpdateManager manager;

    private UpdateManager() {
    }

    /**
     * Creates the single instance on the first call. The manager keeps no state, so each
     * checkUpdate call is independent.
     */
    public static UpdateManager getManager() {
        if (manager == null) {
            manager = new UpdateManager();
        }
        return manager;
    }

    public void checkUpdate(Context context, final CallBack callBack) {
        // This is 0 when nothing has been skipped yet; the server receives it as pass_version.
        int passVersionCode = PreferenceUtils.getPrefInt(context, PreferenceKeys.UPDATE_PASS_VERSION, 0);
        JxlRequestUtil requestUtil = new JxlRequestUtil(context);
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String s) {
                Log.v("update", "success:" + s);
                Gson gson = new Gson();
                CheckUpdateResult result;
                try {
                    result = gson.fromJson(s, CheckUpdateResult.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                // callBack may be null. result is null for a body that is not JSON, and for an
                // empty body, because Gson returns null for empty input.
                if (callBack != null) {
                    callBack.checkResult(result);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new CheckUpdateRequestParam(MApplication.getVersion(), MApplication.getChannelName(), passVersionCode));
    }

    public interface CallBack {
        public void checkResult(CheckUpdateResult result);
    }
}
