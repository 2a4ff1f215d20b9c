package android.yjy.connectall.base;

/**
 * One API request: the action name and its data, sent by JxlRequestUtil.
 */
public abstract class BaseRequestParam {

    public abstract String getAction();

    public abstract Object getData();
}
