/*
 * Shows a dialog with no title bar and two choices. Tapping either choice reports a fixed integer
 * code to the registered listener and then closes the dialog. Each constructor ends in init(), so
 * the layout and click handlers are ready as soon as the dialog is built. The listener can be set
 * after construction, because the click handlers read the field only when a tap happens.
 */
package android.yjy.connectall.function.mine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.yjy.connectall.R;

public class SexChooseDialog extends Dialog {

    private View man;
    private View woman;

    private OnSexChangeListener listener;

    public void setOnSexChangeListener(OnSexChangeListener listener) {
        this.listener = listener;
    }

    public SexChooseDialog(Context context) {
        super(context);
        init();
    }

    public SexChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected SexChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * requestWindowFeature must run before setContentView, since Android throws if a window
     * feature is requested after content is set. The "man" view reports 1 and the "woman" view
     * reports 2; with no listener set, a tap still closes the dialog.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sex);
        man = findViewById(R.id.sex_man);
        woman = findViewById(R.id.sex_woman);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSexChanged(1);
                }
                dismiss();
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSexChanged(2);
                }
                dismiss();
            }
        });
    }


    public static interface OnSexChangeListener {
        public void onSexChanged(int sex);
    }
}
