/*
 * Builds the update prompt and the download progress dialog for an activity. showUpdateDialog
 * inflates one layout and, depending on type, chooses which buttons show and what cancel does. It
 * reports OK and skip clicks through UpdateListener. The last dialog it made is kept so that
 * isShowing and dismiss act on it.
 */
package android.yjy.connectall.update.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.yjy.connectall.R;

public class DialogBuilder {

    private Activity context;
    /**
     * Replaced on each showUpdateDialog call; null until the first one.
     */
    private Dialog dialog;

    public DialogBuilder(Activity context) {
        this.context = context;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * With type 1, cancel finishes the activity, skip is hidden and back is swallowed. With type
     * 2, cancel closes the dialog and skip and the divider are hidden. Type 3 also offers skip,
     * which calls onPassClick. Any other type leaves cancel and skip as the layout defines them,
     * with no click handler on either.
     */
    public void showUpdateDialog(final int type, String msg, final DialogBuilder.UpdateListener listener) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because the AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(layout);

        TextView dialog_content = (TextView) layout.findViewById(R.id.dialog_content);
        dialog_content.setText(msg);
        final TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_do);
        TextView btnPass = (TextView) layout.findViewById(R.id.dialog_pass);
        View divider = layout.findViewById(R.id.divider);
        dialog.setOnKeyListener(null);
        // With no key listener and cancelable off, neither back nor a touch outside closes the
        // dialog; only the buttons do.
        dialog.setCancelable(false);
        if (type == 1) {
            btnCancel.setText(R.string.update_exit);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.finish();
                }
            });
            btnPass.setVisibility(View.GONE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for back consumes the key, so the type 1 dialog can only be
                    // left through its buttons.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        if (type == 2) {
            btnCancel.setText(R.string.update_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnPass.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (type == 3) {
            btnCancel.setText(R.string.update_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUpdateClick();
                    }
                    dialog.dismiss();
                }
            });
            btnPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPassClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        // Runs for every type after the branches, so OK always calls onUpdateClick when a listener
        // is given and then closes the dialog.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpdateClick();
                }
                dialog.dismiss();
            }
        });
    }

    public interface UpdateListener {
        void onUpdateClick();

        void onPassClick();
    }

    /**
     * Creates the dialog but does not show it. The caller must call show(). The layout is the
     * AlertDialog's view, so the content it installs on show keeps it.
     */
    public Dialog showUpdateProgressDialog() {
        return new AlertDialog.Builder(context)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_update_progress, null)).create();
    }
}
