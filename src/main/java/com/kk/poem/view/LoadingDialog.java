/*
 * Wraps a title-less Dialog on the loading_dialog layout to show a titled waiting message. The
 * setters only store values. show() looks up both text views, applies the theme, fills in the
 * texts and the cancelable flag, and displays the dialog, so setters called after show() take
 * effect only on the next show().
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.kk.poem.buildinfo.R;
import com.kk.poem.util.ThemeUtils;

public class LoadingDialog {
    private Dialog dialog;
    private Context context;
    /**
     * Defaults to false, so unless setCancelable(true) is called, the back key does not close the
     * dialog.
     */
    private boolean cancelable;
    private String title;
    private String message;
    private TextView titleView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
    }

    public void setTitle(int resId) {
        this.title = context.getResources().getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(int resId) {
        this.message = context.getResources().getString(resId);
    }

    public void setMessage(String msg) {
        this.message = msg;
    }
    
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
    }

    public void show() {
        titleView = (TextView) dialog.findViewById(R.id.text_content);
        messageView = (TextView) dialog.findViewById(R.id.text_loading);
        ThemeUtils.applyTheme(context, titleView, messageView);
        titleView.setText(title);
        messageView.setText(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
