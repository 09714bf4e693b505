/*
 * Click handler that dismisses the ConfirmDialog it was built with; SdcardPathDialog uses it as
 * the ok action of its unwritable-path notice.
 */
package com.kk.poem.view;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

    final SdcardPathDialog owner;
    final ConfirmDialog dialog;

    DismissClickListener(SdcardPathDialog owner, ConfirmDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
