/*
 * Downloads one URL into a local file over HTTP, resuming from the bytes already on disk when it
 * can, and reports through an IHttpDownloadListener. request runs a retry loop around httpDownload
 * and, after onStart, reports exactly one of onFinish, onError or onCancel. Each attempt asks for
 * a byte range starting ten bytes before the end of the local file, checks those ten bytes against
 * the file, and writes the rest after them. Aborted may be called from another thread, and the
 * volatile flag is polled between steps so an attempt stops early and ends as a cancel.
 */
package yjy.com.downloader.net;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import yjy.com.downloader.net.callback.IHttpDownloadListener;
import yjy.com.downloader.net.callback.IHttpRequest;

/**
 * 描述： 文件下载处理类
 */
public class FileHttpDownload implements IHttpRequest<IHttpDownloadListener> {
    private final static String TAG         = "FileHttpDownload";
    private static final int IO_BUFFER_SIZE = 8 * 1024;  // 缓存大小 8k
    private static final int TIME_OUT       = 20 * 1000; // 下载的超时时间
    /**
     * Size of the overlap compared before resuming; a local file of at most this many bytes is
     * restarted from zero.
     */
    private final        int FILE_MIN_LENGTH= 10;

    private String  mUrl;
    private File mFile;
    private volatile boolean mIsAborted = false;

    public File getmFile() {
        return mFile;
    }


    public FileHttpDownload(String url, File file) {
        mUrl = url;
        mFile = file;
    }

    @Override
    public void request(IHttpDownloadListener downloadListener) {
        Log.v(TAG,"start request");
        downloadListener.onStart(mUrl);
        boolean downloadResult = false;
        // At least one attempt is made even if the listener asks for zero or fewer; a listener
        // returning 3 gets up to three attempts.
        int totalDownloadNum = Math.max(1, downloadListener.getNetworkRetryTime());
        while (totalDownloadNum > 0) {
            totalDownloadNum--;
            try {
                downloadResult = httpDownload(downloadListener);
            } catch (IOException e) {
                Log.v(TAG,"download io exception",e);
                break;
            }
            if (downloadResult || mIsAborted) {
                break;
            }
        }
        // Cancel is reported only when the last attempt failed; a download that completed is
        // reported as finished even if aborted afterwards.
        if (!downloadResult) {
            if (mIsAborted) {
                downloadListener.onCancel(mUrl);
            }else{
                downloadListener.onError(mUrl);
            }
        }else{
            downloadListener.onFinish(mUrl);
        }
    }

    private boolean httpDownload(final IHttpDownloadListener downloadListener) throws IOException {
        Log.v(TAG,"start http download");
        long fileTotalSize = 0; // 文件总大小
        if (!mFile.exists()) {
            mFile.getParentFile().mkdirs();
            mFile.createNewFile();
            Log.v(TAG,"create file "+mFile.getAbsolutePath());
        }
        // Below API level 8, HTTP keep-alive is switched off for the whole process so connections
        // are not reused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        if (mIsAborted) {
            return false;
        }
        HttpURLConnection urlConn   = null;
        InputStream       inStream  = null;
        FileInputStream   fileInput = null;
        BufferedInputStream bis     = null;
        RandomAccessFile    raf     = null;

        // Resume point sits ten bytes before the end of the file so those bytes can be checked
        // against the server; a 1000-byte file gives max = 990.
        long max = mFile.length() - FILE_MIN_LENGTH; // 读取信息的最大位置
        long min = 0;
        // Too short to supply the overlap, so the file is emptied and the download starts at
        // offset 0.
        if (max <= 0) {  // 说明是一个新的文件
            mFile.delete();
            try {
                mFile.createNewFile();
                max = 0;
            } catch (IOException e) {
                return false;
            }
        }
        min = max;
        if (mIsAborted) {
            return false;
        }
        boolean state = true;
        try {
            if (mIsAborted) {
                return false;
            }
            URL url = new URL(mUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(TIME_OUT);
            urlConn.setConnectTimeout(TIME_OUT);
            // Open-ended range from min, for example "bytes=990-" for the 1000-byte file.
            urlConn.setRequestProperty("Range", String.format("bytes=%s-", min));
            // Remaining length from the server plus the bytes before the range, e.g. 5010 + 990 =
            // 6000.
            fileTotalSize = urlConn.getContentLength() + min;
            if (mIsAborted) {
                return false;
            }
            inStream = urlConn.getInputStream();
            if (mIsAborted) {
                return false;
            }
            fileInput = new FileInputStream(mFile);
            // Only when resuming: the ten local bytes at min are compared with the first ten of
            // the response; any difference deletes the file and fails the attempt, so a retry
            // starts from zero.
            if (min > 0) {
                // 比较本地文件末尾与服务器返回的数据，判断是否可以续传
                byte[] buffer_file = new byte[FILE_MIN_LENGTH];
                byte[] buffer_conn = new byte[FILE_MIN_LENGTH];

                fileInput.skip(min);
                // Writing starts after the overlap, at 1000 in the example, because those ten
                // bytes are already on disk.
                min += FILE_MIN_LENGTH;
                fileInput.read(buffer_file);
                new DataInputStream(inStream).readFully(buffer_conn);

                for (int i = 0; i < FILE_MIN_LENGTH; i++) {
                    if (mIsAborted) {
                        return false;
                    }
                    if (buffer_file[i] != buffer_conn[i]) {
                        mFile.delete();
                        return false;
                    }
                }
            }
            bis = new BufferedInputStream(inStream, IO_BUFFER_SIZE);

            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int len = 0;
            int temp = 10;
            raf = new RandomAccessFile(mFile, "rw");
            // "rw" keeps existing bytes, so writing continues at min without truncating the file.
            raf.seek(min);
            while ((len = bis.read(buffer)) != -1) {
                if (mIsAborted) {
                    return false;
                }
                temp--;
                if (temp == 0) {
                    temp = 10;
                }
                raf.write(buffer, 0, len);
                min = min + len;
                if (mIsAborted) {
                    return false;
                }
                // Reports the absolute offset written so far against the computed total, not the
                // bytes of this attempt alone.
                downloadListener.onProgress(mUrl, min, fileTotalSize);
            }
            if (mIsAborted) {
                state = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = false;
            Log.v(TAG,"download exception",e);
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fileInput != null) {
                    fileInput.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean isAborted() {
        return mIsAborted;
    }

    @Override
    public void Aborted() {
        // Only sets the flag; the running attempt stops at its next check.
        mIsAborted = true;
    }
}
