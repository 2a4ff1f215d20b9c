/*
 * Non-cancelable dialog that shows download progress as a bar and a text label. Every constructor
 * runs init, which sets the layout and looks up both views, so setProgress can be called as soon
 * as the dialog exists.
 */
package android.yjy.connectall.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.yjy.connectall.R;

public class UpdateProgressDialog extends Dialog {
    private ProgressBar mPb;
    private TextView mTvProgres;

    public UpdateProgressDialog(Context context) {
        super(context);
        init();
    }

    public UpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected UpdateProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_update_progress);
        getWindow().setBackgroundDrawableResource(R.color.black_btn_color_normal);
        setCancelable(false);
        mPb = (ProgressBar) findViewById(R.id.pb);
        mTvProgres = (TextView) findViewById(R.id.tv_progress);
    }

    public void setProgress(int progress) {
        mPb.setProgress(progress);
        // The progress string resource is formatted with the value and then a percent sign is
        // appended; for example, setProgress(40) moves the bar to 40 and shows the formatted text
        // for 40 followed by %.
        mTvProgres.setText(getContext().getResources().getString(R.string.progress, progress) + "%");
    }

}
