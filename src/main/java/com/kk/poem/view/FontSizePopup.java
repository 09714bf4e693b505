/*
 * Shows a bottom popup with three font size buttons and stores the chosen size in preferences. The
 * constructor inflates the content once and marks the currently stored size. show() builds the
 * PopupWindow on its first call and reuses it after that. A click saves the size, closes the popup
 * and reports the resulting size to the FontSizeListener given at construction.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.kk.poem.buildinfo.R;
import com.kk.poem.log.LogUtil;
import com.kk.poem.provider.PrefsHelper;

public class FontSizePopup {

    public interface FontSizeListener {
        void onFontSizeChanged(int size);
    }

    /**
     * Null until the first show(), which is why the click handler checks it before dismissing.
     */
    PopupWindow popupWindow;
    private View bigButton;
    private View mediumButton;
    private View smallButton;
    private Activity activity;
    private FontSizeListener listener;
    ViewGroup.LayoutParams layoutParams;
    View contentView;

    public FontSizePopup(Activity ctx, FontSizeListener l) {
        activity = ctx;
        listener = l;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.font_window, null);
        bindButtons(contentView);
    }

    private void bindButtons(View v) {
        int fontSize = PrefsHelper.getFontSize(activity);
        bigButton = contentView.findViewById(R.id.fontsize_radiobutton_big_id);
        mediumButton = contentView.findViewById(R.id.fontsize_radiobutton_medium_id);
        smallButton = contentView.findViewById(R.id.fontsize_radiobutton_small_id);
        bigButton.setOnClickListener(new FontSizeClickListener());
        mediumButton.setOnClickListener(new FontSizeClickListener());
        smallButton.setOnClickListener(new FontSizeClickListener());
        // Sizes are 1 small, 2 medium and 3 big. Any other stored value leaves all three buttons
        // with their inflated backgrounds.
        if (fontSize == 1) {
            smallButton.setBackgroundResource(R.drawable.font_small);
        } else if (fontSize == 2) {
            mediumButton.setBackgroundResource(R.drawable.font_medium);
        } else if (fontSize == 3) {
            bigButton.setBackgroundResource(R.drawable.font_big);
        }
    }

    public void show() {
        // Created once and kept, so later calls reuse the same window around the same content
        // view.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.arrow_down));
        }

        // Skipped while the popup is already open, so a repeated show() does nothing.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public class FontSizeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 1 = small, 2 = medium, 3 = large
            int selectedSize = PrefsHelper.getFontSize(activity);
            if (view.getId() == R.id.fontsize_radiobutton_small_id) {
                if (PrefsHelper.setFontSize(activity, 1)) {
                    Toast.makeText(activity, R.string.fontsize_change_small, Toast.LENGTH_SHORT)
                            .show();
                    selectedSize = 1;
                }
                // The event is logged whether or not the save succeeded.
                LogUtil.logEvent(activity, "setting_fontsize_small");
            } else if (view.getId() == R.id.fontsize_radiobutton_medium_id) {
                if (PrefsHelper.setFontSize(activity, 2)) {
                    Toast.makeText(activity, R.string.fontsize_change_medium, Toast.LENGTH_SHORT)
                            .show();
                    selectedSize = 2;
                }
                LogUtil.logEvent(activity, "setting_fontsize_middle");
            } else if (view.getId() == R.id.fontsize_radiobutton_big_id) {
                if (PrefsHelper.setFontSize(activity, 3)) {
                    Toast.makeText(activity, R.string.fontsize_change_big, Toast.LENGTH_SHORT)
                            .show();
                    selectedSize = 3;
                }
                LogUtil.logEvent(activity, "setting_fontsize_large");
            }
            // The popup closes before the listener runs, so the callback sees it already
            // dismissed.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (listener != null) {
                listener.onFontSizeChanged(selectedSize);
            }
        }
    }
}
