/*
 * Routes download requests to named thread pools, one ThreadPool per tag, held in a single map
 * inside a process-wide singleton. Adding a task builds a default request from the URL and path
 * through HttpRequestFactory and picks the pool for the tag, treating an empty tag as the default
 * pool. A missing pool is created with the current poolSize and started, then the request is
 * queued there with its listener. Stop and lookup calls go through the same map, and Close stops
 * every pool and empties it, so later adds start fresh pools.
 */
package yjy.com.downloader;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import yjy.com.downloader.config.DownloadConst;
import yjy.com.downloader.net.ThreadPool;
import yjy.com.downloader.net.callback.IHttpDownloadListener;
import yjy.com.downloader.net.callback.IHttpRequest;
import yjy.com.downloader.net.callback.IThread;

public class ThreadManager
{
    private final static String TAG = "ThreadManager";
    /**
     * 单例实例
     */
    private final static ThreadManager instance = new ThreadManager();

    /**
     * 存储线程的容器
     */
    private final HashMap<String, IThread<?>> threadPoolMap = new HashMap<>();

    /**
     * Thread count given to pools created after it is set; pools already in the map keep the size
     * they were built with.
     */
    private int poolSize = DownloadConst.DEFAULT_DOWNLOAD_THREAD_MAX_NUM;

    /**
     * 获取一个{@link ThreadManager}实例
     *
     * @return 实例
     */
    public static ThreadManager getInstance()
    {
        return instance;
    }

    public void setPoolSize(int poolSize)
    {
        this.poolSize = poolSize;
    }


    /**
     * 添加一个下载任务
     *
     * @param url             下载连接
     * @param destFilePath    存放路径
     * @param downloadListener 下载回调
     * @throws Exception 下载连接为空
     */
    public void addDownloadTask(String url, String destFilePath, IHttpDownloadListener downloadListener) throws Exception
    {
        Log.v(TAG, "addDownloadTask url:"+url+" destFilePath:"+destFilePath);
        // Both public overloads end in the private one; this overload always targets the default
        // pool.
        addDownloadTask(DownloadConst.DEFAULT_POOL_TAG, HttpRequestFactory.getDefaultHttpRequest(url, destFilePath), downloadListener);
    }

    /**
     * 添加一个下载任务
     *
     * @param poolTag         线程池标签
     * @param url             下载连接
     * @param destFilePath    存放路径
     * @param downloadListener 下载回调
     * @throws Exception 下载连接为空
     */
    public void addDownloadTask(String poolTag, String url, String destFilePath, IHttpDownloadListener downloadListener) throws Exception
    {
        Log.v(TAG, "addDownloadTask poolTag:"+poolTag +" url:"+url+" destFilePath:"+destFilePath);
        addDownloadTask(poolTag, HttpRequestFactory.getDefaultHttpRequest(url, destFilePath), downloadListener);
    }

    /**
     * 把一个请求添加到对应线程池的任务队列中，线程池不存在时先创建并启动。
     *
     * @param poolTag          线程池标签
     * @param httpDownload     请求
     * @param downloadListener 请求结果回调监听
     * @throws Exception 请求连接为空
     */
    private void addDownloadTask(String poolTag, IHttpRequest<IHttpDownloadListener> httpDownload, IHttpDownloadListener downloadListener) throws Exception
    {
        // A null URL is rejected before any pool lookup, so no pool is created or started for it.
        String strUrl = httpDownload.getUrl();
        if (strUrl == null)
            throw new Exception("request url is null");

        //未指定时使用默认线程池
        String tag = TextUtils.isEmpty(poolTag) ? DownloadConst.DEFAULT_POOL_TAG : poolTag;
        IThread<?> oThread = threadPoolMap.get(tag);
        if (oThread == null)
        {
            Log.v(TAG, "new thread pool " + tag);
            oThread = new ThreadPool(tag, poolSize);
            threadPoolMap.put(tag, oThread);
            // A pool is started exactly once, when first created; later adds with the same tag
            // reuse the running pool.
            oThread.Start();
        }
        // The cast below holds because this class puts only ThreadPool instances into the map.
        Log.v(TAG, "add to pool  " + tag);
        ((ThreadPool) oThread).Add(httpDownload, downloadListener);
    }

    /**
     * 关闭所有的线程
     */
    public void Close()
    {
        Iterator<Map.Entry<String, IThread<?>>> iter = threadPoolMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, IThread<?>> entry = iter.next();
            IThread<?> oThreadD = entry.getValue();
            oThreadD.Stop();
        }
        // Clearing after stopping means the next add for any tag creates and starts a new pool.
        threadPoolMap.clear();
    }

    /**
     * 停止一个请求
     */
    public void StopByURL(String strUrl)
    {
        if (null != strUrl)
        {
            // The lookup key comes from GetUrlKey, not from a pool tag, so a pool is found only if
            // it was added under a tag equal to that key, for example "a.com".
            String strKey = GetUrlKey(strUrl);
            IThread<?> oThread = threadPoolMap.get(strKey);
            if (oThread != null)
                oThread.StopByUrl(strUrl);
        }
    }

    public void StopDownloadByURL(String poolTag, String strUrl)
    {
        if (null != strUrl)
        {
            //未指定时使用默认线程池
            String tag = TextUtils.isEmpty(poolTag) ? DownloadConst.DEFAULT_POOL_TAG : poolTag;
            // Same tag defaulting as addDownloadTask, so a URL queued with an empty tag can be
            // stopped with an empty tag.
            IThread<?> oThread = threadPoolMap.get(tag);
            if (oThread != null)
            {
                oThread.StopByUrl(strUrl);
            }
        }
    }

    private String GetUrlKey(String strUrl)
    {
        String strKey = null;
        String[] pstrTemp = strUrl.split("/");
        if (pstrTemp.length > 3)
            strKey = pstrTemp[2];
        else
        {
            int end = strUrl.lastIndexOf("/");
            if (end > 0)
                strKey = strUrl.substring(0, end);
        }
        return strKey;
    }

    public boolean containDownloadUrl(String poolTag, String url)
    {
        boolean result = false;

        if(!TextUtils.isEmpty(url))
        {
            //未指定时使用默认线程池
            String tag = TextUtils.isEmpty(poolTag) ? DownloadConst.DEFAULT_POOL_TAG : poolTag;
            if (!TextUtils.isEmpty(tag)) {
                IThread<?> oThread = threadPoolMap.get(tag);
                if (oThread != null) {
                    // Delegates to the pool's own URL check; the result stays false when the URL
                    // is empty or no pool exists for the tag.
                    result = ((ThreadPool) oThread).containUrl(url);
                }
            }
        }

        return result;
    }
}
