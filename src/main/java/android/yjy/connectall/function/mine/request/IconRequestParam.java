/*
 * Builds the request that uploads a new head image. The payload marks its type as "base64" and
 * holds the given bytes Base64-encoded on one line behind a JPEG data URI prefix.
 */
package android.yjy.connectall.function.mine.request;

import android.util.Base64;
import android.yjy.connectall.base.BaseRequestParam;

public class IconRequestParam extends BaseRequestParam {

    @Override
    public String getAction() {
        return "user_head_modify";
    }

    @Override
    public Object getData() {
        return data;
    }

    class Data {
        public String type;
        public String image;
    }

    public Data data = new Data();

    public IconRequestParam(byte[] bitmap) {
        data.type = "base64";
        data.image = "data:image/jpeg;base64," + Base64.encodeToString(bitmap, Base64.NO_WRAP);
    }
}
