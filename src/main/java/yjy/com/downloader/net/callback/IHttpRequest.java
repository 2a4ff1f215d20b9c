package yjy.com.downloader.net.callback;

/**
 * T is the client type each request receives when run.
 */
public interface IHttpRequest<T> {
    /**
     * Status used when an IOException occurs during the request.
     */
    public static final int HTTP_STATUS_IOEXCEPTION = -1;

    boolean isAborted();

    String getUrl();

    void Aborted();

    void request(T httpClient);
}
