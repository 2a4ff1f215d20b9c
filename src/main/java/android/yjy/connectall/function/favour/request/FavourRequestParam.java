/*
 * Builds the request for the "collection_list_load" action, whose payload is an empty Data object
 * with no fields.
 */
package android.yjy.connectall.function.favour.request;

import android.yjy.connectall.base.BaseRequestParam;

public class FavourRequestParam extends BaseRequestParam{

    public Data data = new Data();

    class Data{
    }

    @Override
    public String getAction() {
        return "collection_list_load";
    }

    @Override
    public Object getData() {
        return data;
    }
}
