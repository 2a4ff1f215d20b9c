/*
 * Runs queued download requests on a fixed set of worker threads, keyed by URL so each URL is
 * waiting or running at most once. Add wraps the listener so most callbacks can be muted after
 * Stop and puts the task at the end of the waiting map; each worker takes the oldest waiting task,
 * moves it to the running map and runs it to completion on its own thread. Both maps are guarded
 * by the monitor of mWaitingList. Start creates the threads and may run once, Stop ends the worker
 * loops, and StopByUrl drops one task and aborts its request.
 */
package yjy.com.downloader.net;

import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

import yjy.com.downloader.net.callback.IHttpDownloadListener;
import yjy.com.downloader.net.callback.IHttpRequest;
import yjy.com.downloader.net.callback.IThread;

/**
 * 描述： 线程池实现类
 */
public class ThreadPool implements IThread<IHttpDownloadListener> {
    private String mName      = ""; // 对这个线程池的描述
    private int    mThreadNum = 1;  // 线程池中包含的线程数

    private final ArrayList<MyThread> mThreadList = new ArrayList<MyThread>(); // 保存线程容器
    /**
     * Insertion ordered, so workers take tasks first in, first out.
     */
    private final MySimpleArrayMap<String, DownloadTaskItem> mWaitingList =
            new MySimpleArrayMap<String, DownloadTaskItem>();                  // 用于存储等待的事件

    private final MySimpleArrayMap<String, DownloadTaskItem> mDownloadList =
            new MySimpleArrayMap<String, DownloadTaskItem>();                  // 用于存放正在执行的事件

    /**
     * Polled by each worker only between tasks, so a download already running is not interrupted
     * by Stop.
     */
    private volatile boolean m_bStop = false; // 线程停止标记

    public ThreadPool(String pName, int num) {
        mName = pName;
        mThreadNum = num;
    }

    @Override
    public void StopByUrl(String strUrl) {
        // Locks mWaitingList, the shared lock for both maps; a running task is looked up before a
        // waiting one, and whichever is found leaves the pool and has its request told to abort.
        synchronized (mWaitingList) {
            DownloadTaskItem task = mDownloadList.remove(strUrl);
            if (task == null) {
                task = mWaitingList.remove(strUrl);
            }
            if(task !=null) {
                IHttpRequest<IHttpDownloadListener> request = task.mHttpRequest;
                if (request != null) {
                    request.Aborted();
                }
            }
        }
    }

    @Override
    public void Stop() {
        m_bStop = true;
    }

    @Override
    public boolean IsEmpty() {
        return mDownloadList.size() <= 0 && mWaitingList.size() <= 0;
    }

    @Override
    public void Start() {
        // A second call throws once threads exist.
        if (mThreadList.size() > 0) {
            throw new RuntimeException("this function can't be excuted more than one time");
        }
        for (int i = 0; i < mThreadNum; i++) {
            MyThread myThread = new MyThread();
            mThreadList.add(myThread);
            myThread.start();
        }
    }

    @Override
    public void Add(IHttpRequest<IHttpDownloadListener> request, IHttpDownloadListener listener) {
        synchronized (mWaitingList) {
            // A URL already waiting or running is ignored, and the listener passed with it is
            // dropped.
            if (mWaitingList.containsKey(request.getUrl()) || mDownloadList.containsKey(request.getUrl())) {
                return;
            }
            HttpRequestListenerTransport transport = new HttpRequestListenerTransport(listener);
            DownloadTaskItem taskItem = new DownloadTaskItem(request, transport);
            mWaitingList.put(request.getUrl(), taskItem);
        }
    }


    private class MyThread extends Thread {
        @Override
        public void run() {
            try {
                // Each worker runs the shared loop; an exception escaping it ends only that
                // thread.
                ThreadPool.this.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void run() {
        while (!m_bStop) {
            IHttpRequest<IHttpDownloadListener> request  = null;
            IHttpDownloadListener               listener = null;
            DownloadTaskItem                    task     = null;
            // The task moves from waiting to running under one lock, so Add never sees its URL in
            // neither map.
            synchronized (mWaitingList) {
                if (mWaitingList.size() > 0) {
                    task = mWaitingList.removeAt(0);
                    request = task.mHttpRequest;
                    listener = task.mDownloadListener;
                    mDownloadList.put(request.getUrl(), task);
                }
            }

            if (listener != null) {
                // Runs outside the lock so other workers and callers are not blocked while the
                // download lasts.
                request.request(listener);
                synchronized (mWaitingList) {
                    // Removes the entry only if it is still this task: StopByUrl may have removed
                    // it already, and a new task added for the same URL since then must stay.
                    if (mDownloadList.containsValue(task)) {
                        mDownloadList.remove(request.getUrl());
                    }
                }
            }

            // With nothing to do the worker waits up to 100 ms before polling again.
            if (mDownloadList.size() == 0 && mWaitingList.size() == 0) {
                synchronized (this) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads both maps without the pool lock and answers false if the lookup throws.
     */
    public boolean containUrl(String url) {
        try {
            return mWaitingList.containsKey(url) || mDownloadList.containsKey(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps keys in insertion order so valueAt(i) and removeAt(i) follow the order of put.
     * Putting an existing key keeps its original position.
     */
    private static class MySimpleArrayMap<K, V> extends SimpleArrayMap<K, V> {
        /**
         * Keys in the order first put, so index i means the i-th inserted key rather than
         * SimpleArrayMap's hash-sorted position.
         */
        private final ArrayList<K> mKeyRecordList = new ArrayList<K>();

        @Override
        public V valueAt(int index) {
            return this.get(mKeyRecordList.get(index));
        }

        @Override
        public V put(K key, V value) {
            if (!mKeyRecordList.contains(key)) {
                mKeyRecordList.add(key);
            }
            return super.put(key, value);
        }

        @Override
        public V removeAt(int index) {
            // Translates the insertion index into the backing map's own index, so both structures
            // drop the same key.
            return super.removeAt(indexOfKey(mKeyRecordList.remove(index)));
        }

        @Override
        public V remove(Object key) {
            // Goes through the insertion list so a key removed by name also leaves the order
            // record; a missing key gives null.
            int index = mKeyRecordList.indexOf(key);
            return index >= 0 ? removeAt(index) : null;
        }
    }

    private static class DownloadTaskItem {
        public IHttpRequest<IHttpDownloadListener> mHttpRequest;
        public IHttpDownloadListener mDownloadListener;

        public DownloadTaskItem(IHttpRequest<IHttpDownloadListener> httpRequest,
                                IHttpDownloadListener httpRequestListener) {
            mHttpRequest = httpRequest;
            mDownloadListener = httpRequestListener;
        }
    }

    /**
     * 说明： 包装外部监听器，线程池停止后不再转发回调（onStart 除外）
     */
    private class HttpRequestListenerTransport implements IHttpDownloadListener {
        /**
         * A null listener is allowed: callbacks do nothing and the retry count falls back to 1.
         */
        private IHttpDownloadListener mhttpRequestListener = null;

        public HttpRequestListenerTransport(IHttpDownloadListener httpRequestListener) {
            mhttpRequestListener = httpRequestListener;
        }

        @Override
        public int getNetworkRetryTime() {
            return (mhttpRequestListener != null) ? mhttpRequestListener.getNetworkRetryTime() : 1;
        }

        @Override
        public void onStart(String strUrl) {
            // Forwarded even after Stop, unlike the other callbacks.
            if (mhttpRequestListener != null) {
                mhttpRequestListener.onStart(strUrl);
            }
        }

        @Override
        public void onProgress(String strUrl, long bytesWritten, long totalSize) {
            // After Stop a download still running reports no further progress or outcome.
            if (m_bStop) {
                return;
            }
            if (mhttpRequestListener != null) {
                mhttpRequestListener.onProgress(strUrl, bytesWritten, totalSize);
            }
        }

        @Override
        public void onFinish(String strUrl) {
            if (m_bStop) {
                return;
            }
            if (mhttpRequestListener != null) {
                mhttpRequestListener.onFinish(strUrl);
            }
        }

        @Override
        public void onError(String strUrl) {
            if (m_bStop) {
                return;
            }
            if (mhttpRequestListener != null) {
                mhttpRequestListener.onError(strUrl);
            }
        }

        @Override
        public void onCancel(String strUrl) {
            if (m_bStop) {
                return;
            }
            if (mhttpRequestListener != null) {
                mhttpRequestListener.onCancel(strUrl);
            }
        }

        @Override
        public void onNotEnoughSpace() {
            if (m_bStop) {
                return;
            }
            if (mhttpRequestListener != null) {
                mhttpRequestListener.onNotEnoughSpace();
            }
        }
    }
}
