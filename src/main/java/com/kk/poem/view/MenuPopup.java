/*
 * Shows a bottom menu bar with previous and next buttons, a title and five icon actions, and
 * forwards each tap to a MenuListener. Each show() inflates fresh content and creates a new
 * PopupWindow, replacing the field. isShowing() and dismiss() act on the latest window, and before
 * the first show() they return false or do nothing. Every tap closes the popup after the matching
 * callback, and with no listener a tap only closes it.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.poem.buildinfo.R;

public class MenuPopup {
    private Activity activity;
    private MenuListener listener;
    private TextView preButton;
    private TextView nextButton;
    private TextView titleView;
    private ImageView transferButton;
    private ImageView fontButton;
    private ImageView menuButton;
    private ImageView dictButton;
    private ImageView nightButton;
    /**
     * Used as the center label; show() handles a "·" in it.
     */
    String title;
    PopupWindow popup;
    
    public MenuPopup(Activity activity, MenuListener l, String title) {
        this.activity = activity;
        this.listener = l;
        this.title = title;
    }
    
    public boolean isShowing() {
        if (popup != null && popup.isShowing()) {
            return true;
        }
        return false;
    }
    
    public void dismiss() {
        if(popup!=null) {
            popup.dismiss();
        }
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.meun_window, null);

        preButton = (TextView) content.findViewById(R.id.pre_btn);
        nextButton = (TextView) content.findViewById(R.id.next_btn);
        titleView = (TextView) content.findViewById(R.id.current_name);
        // Only the part after the first "·" is shown: "A·B" shows "B", and "A·B·C" also shows "B".
        if (title.contains("·")) {
            titleView.setText(title.split("·")[1]);
        } else {
            titleView.setText(title);
        }
        titleView.setTextColor(Color.RED);

        transferButton = (ImageView) content.findViewById(R.id.transer_btn);
        fontButton = (ImageView) content.findViewById(R.id.font_btn);
        menuButton = (ImageView) content.findViewById(R.id.menu_btn);
        dictButton = (ImageView) content.findViewById(R.id.dict_btn);
        nightButton = (ImageView) content.findViewById(R.id.night_btn);


        preButton.setOnClickListener(new MenuClickListener());
        nextButton.setOnClickListener(new MenuClickListener());
        transferButton.setOnClickListener(new MenuClickListener());
        fontButton.setOnClickListener(new MenuClickListener());
        menuButton.setOnClickListener(new MenuClickListener());
        dictButton.setOnClickListener(new MenuClickListener());
        nightButton.setOnClickListener(new MenuClickListener());


        // Focusable, full width and wrap-content height, anchored at the bottom of the activity's
        // decor view.
        popup = new PopupWindow(content, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(new PaintDrawable());
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Set right after the window is shown, so it is in place for any later dismiss.
        popup.setOnDismissListener(new MenuDismissListener(this));
    }

    class MenuClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // With no listener, every button only closes the popup.
            if (listener == null) {
                popup.dismiss();
                return;
            }
            if(id == R.id.menu_btn) {
                // menu
                listener.onMenuClick();
            } else if (id==R.id.pre_btn) {
                listener.onPreClick();
            } else if (id==R.id.next_btn) {
                listener.onNextClick();
            } else if (id == R.id.transer_btn) {
                // change
                listener.onTransferClick();
            } else if (id == R.id.font_btn) {
                listener.onFontClick();
            } else if (id == R.id.dict_btn) {
                // dict
                listener.onDictClick();
            } else if (id == R.id.night_btn) {
                // night
                listener.onNightClick();
            }
            // Reached for every id, including ids not matched above, so any tap ends with the
            // popup closed.
            popup.dismiss();
        }

    }
    
    /**
     * Each callback runs in the click handler, just before the popup is dismissed.
     */
    public interface MenuListener {
        void onMenuClick();
        void onPreClick();
        void onNextClick();
        void onTransferClick();
        void onFontClick();
        void onDictClick();
        void onNightClick();
    }
}
