package yjy.com.downloader.config;

/**
 * 描述： 常量配置参数
 */
public class DownloadConst {
    // 默认下载线程池标记
    public static final String  DEFAULT_POOL_TAG  = "DEFAULT_DOWNLOAD_POOL";

    // 默认下载线程最大的数量
    public static final int     DEFAULT_DOWNLOAD_THREAD_MAX_NUM                     = 1;
}
