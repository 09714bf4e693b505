/*
 * Wraps a title-less Dialog built on the alert_dialog layout as a two-button prompt. The setters
 * only store values. show() looks up the views, applies the stored text, visibility and defaults,
 * and wires both buttons back to this object's onClick, so every setter must run before show() to
 * take effect. Clicks are routed by comparing the clicked view with the two buttons found in
 * show(). A cancel by back key or outside touch is forwarded to the optional cancel callback.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.buildinfo.R;

public class ConfirmDialog implements OnCancelListener, OnClickListener {

    private Dialog dialog;
    private Context context;

    private TextView contentView;
    private ImageView splitLine;
    private Button cancelButton;
    private Button okButton;

    private String title;
    private String cancelText;
    private String okText;

    /**
     * Both buttons start visible. Hiding either one also hides the split line between them.
     */
    private boolean cancelVisible = true;
    private boolean okVisible = true;

    private OnClickListener cancelListener;
    private OnClickListener okListener;
    private OnCancelListener cancelCallback;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        this.context = context;
    }

    public void setTitleRes(int resId) {
        this.title = context.getResources().getString(resId);
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setCancelTextRes(int resId) {
        this.cancelText = context.getResources().getString(resId);
    }

    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setOkTextRes(int resId) {
        this.okText = context.getResources().getString(resId);
    }
    
    public void setOkText(String text) {
        this.okText = text;
    }

    public void setCancelVisible(boolean visible) {
        this.cancelVisible = visible;
    }

    public void setOkVisible(boolean visible) {
        this.okVisible = visible;
    }

    public void setCancelListener(OnClickListener l) {
        this.cancelListener = l;
    }

    public void setOkListener(OnClickListener l) {
        this.okListener = l;
    }

    public void setOnCancelCallback(OnCancelListener l) {
        this.cancelCallback = l;
    }

    public void show() {
        contentView = (TextView) dialog.findViewById(R.id.text_content);
        splitLine = (ImageView) dialog.findViewById(R.id.image_split_line);
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        okButton = (Button) dialog.findViewById(R.id.button_ok);

        contentView.setText(title);
        splitLine.setVisibility(View.VISIBLE);
        // Null or empty texts fall back to the no/yes strings. The default is written back into
        // the field, so a later show() keeps it.
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = context.getString(R.string.no);
        }
        if (TextUtils.isEmpty(okText)) {
            okText = context.getString(R.string.yes);
        }
        // Example: with cancelVisible false and okVisible true, only the ok button stays, and the
        // split line is GONE because the cancel branch hid it.
        if (cancelVisible) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        if (okVisible) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Registered on every show(), so a back key or outside touch reaches onCancel below.
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelCallback != null) {
            cancelCallback.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // With no cancel listener the click just closes the dialog. A cancel listener that is set
        // must dismiss the dialog itself if it should close.
        if (v.equals(cancelButton)) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            } else {
                dismiss();
            }
        } else if (v.equals(okButton)) {
            // The ok listener runs first, and the dialog is dismissed right after it returns.
            if (okListener != null) {
                okListener.onClick(v);
                dismiss();
            }
        }
    }
    
}
