package com.kk.poem.view;

import android.view.View;

/**
 * Closes only the ConfirmDialog it was given when clicked.
 */
class DismissClickListener implements android.view.View.OnClickListener {

    final SdcardPathDialog owner;
    final ConfirmDialog dialog;

    DismissClickListener(SdcardPathDialog sdcardpathdialog, ConfirmDialog confirmdialog)
    {
        owner = sdcardpathdialog;
        dialog = confirmdialog;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
