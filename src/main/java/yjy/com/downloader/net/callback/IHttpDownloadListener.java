/*
 * Callbacks a download reports to per URL: start, progress, finish, cancel and error;
 * onNotEnoughSpace alone takes no URL, and getNetworkRetryTime sets the network-error retry limit.
 */
package yjy.com.downloader.net.callback;

public interface IHttpDownloadListener {
    /**
     * 网络错误时下载的最大重试次数
     */
    int getNetworkRetryTime();

    /**
     * 下载开始
     */
    void onStart(String urlString);

    /**
     * 下载进度处理
     */
    void onProgress(String urlString, long downLenth, long total);

    /**
     * 下载完成
     */
    void onFinish(String urlString);

    /**
     * 下载被取消
     */
    void onCancel(String urlString);


    /**
     * 下载出现异常回调
     */
    void onError(String urlString);

    /**
     * 空间不足
     */
    void onNotEnoughSpace();

}
