package yjy.com.downloader;

import java.io.File;

import yjy.com.downloader.net.FileHttpDownload;

/**
 * 描述： 创建下载请求
 */
public class HttpRequestFactory
{
    /**
     * 默认的下载请求：把 url 的内容下载到 path 指定的文件
     */
    public static FileHttpDownload getDefaultHttpRequest(String url, String path)
    {
        return new FileHttpDownload(url, new File(path));
    }
}
