/*
 * Holds a response status code and the card parsed from it; print logs that card under the given
 * tag.
 */
package android.yjy.connectall.function.mine.model;

import android.yjy.connectall.bean.Card;

public class MineCardRequestResult {

    public int status;
    public Card info;

    public void print(String TAG){
        info.print(TAG);
    }
}
