/*
 * Dismiss listener for a MenuPopup window; its onDismiss takes no action.
 */
package com.kk.poem.view;

import android.widget.PopupWindow.OnDismissListener;

class MenuDismissListener implements OnDismissListener {

    final MenuPopup menu;
    
    MenuDismissListener(MenuPopup menu) {
        this.menu = menu;
    }

    public void onDismiss() {
    }
}
