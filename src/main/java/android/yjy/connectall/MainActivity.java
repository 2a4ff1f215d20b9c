/*
 * Main screen: a fragment pager tied to a tab indicator, plus an app-update flow. onCreate starts
 * the chat web service through its holder, wires the pager to the tabs, and asks UpdateManager for
 * an update check. When an update is offered, doUpdate shows a dialog. Skipping records the
 * version code; updating downloads the APK to a file named after the version and shows progress.
 * When the download finishes, the file's MD5 is compared with the expected hash before the package
 * installer opens. UI work from the download listener, including every toast, is posted through
 * mHandler.
 */
package android.yjy.connectall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;
import android.yjy.connectall.application.JLogger;
import android.yjy.connectall.application.PreferenceKeys;
import android.yjy.connectall.service.ChatServiceHolder;
import android.yjy.connectall.update.UpdateManager;
import android.yjy.connectall.update.bean.CheckUpdateResult;
import android.yjy.connectall.update.dialog.DialogBuilder;
import android.yjy.connectall.update.dialog.UpdateProgressDialog;
import android.yjy.connectall.util.MD5;
import android.yjy.connectall.util.PreferenceUtils;
import android.yjy.connectall.view.FragmentIndicator;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

import yjy.com.downloader.ThreadManager;
import yjy.com.downloader.net.callback.IHttpDownloadListener;

public class MainActivity extends FragmentActivity {
    private ViewPager mainVp;
    private FragmentIndicator mainTab;
    /**
     * Shows the update dialog; its isShowing check keeps a second dialog from stacking, and
     * onDestroy dismisses it.
     */
    private DialogBuilder dialogBuilder;
    /**
     * Created in onCreate, so posted runnables run on the main thread.
     */
    private Handler mHandler;
    private UpdateProgressDialog mUpdateProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        dialogBuilder = new DialogBuilder(this);
        mHandler = new Handler();
        ChatServiceHolder.getHolder().startWebService();
        mainVp = (ViewPager) findViewById(R.id.main_vp);
        mainVp.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // Keeps up to four pages on each side of the current one alive, so their fragments are not
        // torn down while swiping.
        mainVp.setOffscreenPageLimit(4);
        mainTab = (FragmentIndicator) findViewById(R.id.main_tabs);
        mainTab.setViewPager(mainVp);
        mainTab.setChecked(0);
        mUpdateProgressDialog = new UpdateProgressDialog(this);
        UpdateManager.getManager().checkUpdate(this, new UpdateManager.CallBack() {
            @Override
            public void checkResult(final CheckUpdateResult result) {
                // A missing result or info is only logged; no dialog is shown.
                if (null == result || result.info == null){
                    Log.v("update", "parse error, update result null");
                    return;
                }

                if (result.info.update) {
                    doUpdate(result.info.version_code, result.info.update_type, result.info.msg, result.info.apk_url, result.info.apk_size, result.info.apk_hash);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogBuilder.dismiss();;
    }

    private void doUpdate(final int version_code, final int update_type, String msg, final String apk_url, long apk_size, final String apk_hash) {


        // Returns without a dialog if the activity is closing or one is already showing.
        if (isFinishing()){
            return;
        }
        if (dialogBuilder.isShowing()) {
            return;
        }
        dialogBuilder.showUpdateDialog(update_type, msg, new DialogBuilder.UpdateListener() {
            @Override
            public void onPassClick() {
                // Stores the offered version code under UPDATE_PASS_VERSION.
                PreferenceUtils.setPrefInt(MainActivity.this, PreferenceKeys.UPDATE_PASS_VERSION, version_code);
            }

            @Override
            public void onUpdateClick() {
                // For version_code 12 this gives "/sdcard/jxl_12.apk"; any old file at that path
                // is deleted so the download starts fresh.
                final String filePath = "/sdcard/jxl_"+version_code+".apk";
                final File updateFile = new File(filePath);
                if (updateFile.exists()){
                    updateFile.delete();
                }
                DecimalFormat df = new DecimalFormat("0.00");
                try {
                    Log.v("update", "start download apk:"+apk_url);
                    ThreadManager.getInstance().addDownloadTask(apk_url, filePath, new IHttpDownloadListener() {


                        @Override
                        public int getNetworkRetryTime() {
                            // Zero network retries are requested for this download.
                            return 0;
                        }

                        @Override
                        public void onStart(String url) {
                            Log.v("update", "start download");
                        }

                        @Override
                        public void onProgress(String url, final long totalReceived, final long fileTotalSize) {
                            Log.d(MainActivity.class.getSimpleName(), totalReceived + "    " + fileTotalSize);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog is shown lazily on the first progress
                                    // event.
                                    if (!mUpdateProgressDialog.isShowing()) {
                                        mUpdateProgressDialog.show();
                                    }
                                    double progress;
                                    if (totalReceived == fileTotalSize) {
                                        progress = 100d;
                                    } else {
                                        // Multiplying by 1d first keeps the division in floating
                                        // point. For example, 512000 of 2048000 bytes gives 25.0,
                                        // and the int cast truncates, so 99.9 shows as 99.
                                        progress = totalReceived * 1d / fileTotalSize * 100;
                                    }
                                    mUpdateProgressDialog.setProgress((int) progress);
                                }
                            });
                        }

                        @Override
                        public void onFinish(String url) {
                            Log.v("update", "download finish");
                            // Only the dismiss is posted; the file checks below run on whichever
                            // thread called onFinish.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mUpdateProgressDialog.isShowing()){
                                        mUpdateProgressDialog.dismiss();
                                    }
                                }
                            });
                            File file = new File(filePath);
                            if (!file.exists()) {
                                toast(R.string.download_file_missing);
                                return;
                            }
                            String fileMD5 = MD5.getFileMD5(file);
                            if (TextUtils.isEmpty(fileMD5)) {
                                toast(R.string.download_file_error);
                                return;
                            }
                            // The MD5 string must equal apk_hash exactly, case included; only then
                            // is the file opened with ACTION_VIEW and the APK MIME type, which
                            // hands it to the package installer.
                            if (fileMD5.equals(apk_hash)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file),
                                        "application/vnd.android.package-archive");
                                startActivity(intent);
                            } else {
                                toast(R.string.download_file_invalidate);
                            }
                        }

                        @Override
                        public void onNotEnoughSpace() {
                            toast(R.string.download_error_nospace);
                        }

                        @Override
                        public void onError(String url) {
                            JLogger.logV(MainActivity.class.getSimpleName(), url);
                            toast(R.string.download_error_unknown);
                        }

                        @Override
                        public void onCancel(String url) {
                            toast(R.string.download_canceled);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void toast(final int strR){
        // Posting through mHandler lets any download callback show a toast on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, strR, Toast.LENGTH_LONG).show();
            }
        });
    }
    public static void show(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // setFlags replaces any flags the intent already had with this single flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Session tracking is resumed here and paused in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
