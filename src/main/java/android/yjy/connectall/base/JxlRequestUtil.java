/*
 * Turns one BaseRequestParam plus the stored login into a JSON POST and queues it on the shared
 * JxlVolley queue; the queue later calls one of the two anonymous listeners, which pass the raw
 * string or the VolleyError straight to the caller's CallBackListener.
 */
package android.yjy.connectall.base;

import android.content.Context;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.sylanor.netmodule.JxlVolley;
import com.sylanor.netmodule.callback.CallBackListener;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts {"action","uid","randcode","data"} as JSON to the API address and hands the raw response
 * string to the listener.
 */
public class JxlRequestUtil {

    private Context mContext;
    private Gson gson = new Gson();

    public JxlRequestUtil(Context context) {
        // Keeps the application context, since MApplication holds one instance for the whole
        // process.
        mContext = context.getApplicationContext();
    }

    public void post(final CallBackListener<String> listener, BaseRequestParam param) {
        // Insertion order is kept, so the JSON lists action, uid, randcode, data in that order.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("action", param.getAction());
        // -1 when nobody is logged in; the request is still sent.
        body.put("uid", MApplication.getMineUid());
        body.put("randcode", MApplication.getMineRandcode());
        body.put("data", param.getData());
        // Serialized once at call time, so changes to param after post returns do not alter the
        // body.
        final String json = gson.toJson(body);
        StringRequest request = new StringRequest(Request.Method.POST, mContext.getString(R.string.api_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccessResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // Replaces StringRequest's form-encoded default so the body is sent as JSON.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return json.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        };
        JxlVolley.getInstance(mContext).add(request);
    }
}
