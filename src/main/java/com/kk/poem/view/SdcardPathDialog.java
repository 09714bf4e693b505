/*
 * Lets the user pick a storage root from a list of PathItem entries shown in a title-less dialog.
 * The adapter draws one row per item. Each row shows the item's last path segment and its free and
 * total size, and the row whose path equals the stored sdcard path gets a selected mark and is
 * recorded in selectedPath as it draws. A row tap closes the dialog, then either shows a notice
 * for an unwritable item or reports the old and new paths to the PathSelectListener. The list is
 * kept by reference, so changes to it appear on the next redraw.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.PrefsHelper;
import com.kk.poem.util.SdcardPaths.PathItem;
import com.kk.poem.util.StorageUtils;
import com.kk.poem.util.ThemeUtils;

import java.util.List;

public class SdcardPathDialog implements OnItemClickListener {
    private Context context;
    private Dialog dialog;
    private TextView pathTitle;
    private ListView pathList;
    private SdcardAdapter adapter;
    List<PathItem> sdcardList;
    /**
     * Set only as a side effect of getView. It holds the stored path once a matching row has been
     * drawn and stays null if no drawn row matched.
     */
    private String selectedPath;

    private PathSelectListener pathListener;
    
    public SdcardPathDialog(Context context, List<PathItem> list) {
        this.context = context;
        this.sdcardList = list;
        dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.download_path_popup);
        adapter = new SdcardAdapter();
	}

	public void show() {
		pathTitle = (TextView) dialog.findViewById(R.id.text_title_path);
        pathList = (ListView) dialog.findViewById(R.id.list_container);
        ThemeUtils.applyTheme(context, pathTitle);
        pathList.setOnItemClickListener(this);
        pathList.setAdapter(adapter);
        dialog.show();
	}

	public void dismiss() {
	    dialog.dismiss();
	}
	
	public void setPathSelectListener(PathSelectListener l) {
	    pathListener = l;
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The dialog closes first on every tap, even when no listener is set.
	    dialog.dismiss();
	    if(pathListener!=null) {
	        PathItem item = sdcardList.get(position);
	        // An unwritable choice is not reported. Instead an ok-only ConfirmDialog explains it,
	        // and its ok button just dismisses that notice.
	        if(!item.writable) {
	            ConfirmDialog confirmDialog = new ConfirmDialog(context);
	            confirmDialog.setTitleRes(R.string.sdcard_cannot_write);
	            confirmDialog.setCancelVisible(false);
	            confirmDialog.setOkTextRes(R.string.ok);
	            confirmDialog.setOkListener(new DismissClickListener(this, confirmDialog));
	            confirmDialog.show();
	            return;
	        }
	        // The old path comes from selectedPath. Example: with "/mnt/sdcard" stored and drawn,
	        // tapping "/mnt/extSd" reports ("/mnt/sdcard", "/mnt/extSd").
	        pathListener.onPathSelected(selectedPath, item.path);
	    }
	}

	private class SdcardAdapter extends BaseAdapter {
	    private LayoutInflater inflater;
	    private TextView pathText;
        private TextView usageText;
        private ImageView chooseIcon;
        
	    public SdcardAdapter () {
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
        @Override
        public int getCount() {
            return sdcardList.size();
        }

        @Override
        public Object getItem(int position) {
            return sdcardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are reused through convertView, and every field below is rewritten, so nothing
            // from an earlier row carries over.
            if(view == null) {
                view = inflater.inflate(R.layout.sdcard_item, null);
            }
            
            pathText = (TextView) view.findViewById(R.id.text_sdcard_path);
            usageText = (TextView) view.findViewById(R.id.text_usage_info);
            chooseIcon = (ImageView) view.findViewById(R.id.image_choose);
            
            PathItem item = sdcardList.get(position);
            String path = item.path;
            // Shows the text after the last "/": "/storage/sdcard1" shows "sdcard1", a path with
            // no "/" is shown whole, and one ending in "/" shows empty text.
            String showPath = path.substring(path.lastIndexOf("/")+1, path.length());
            pathText.setText(showPath);
            String formatFreeSize = StorageUtils.formatSize(item.free, 1);
            String formatTotalSize = StorageUtils.formatSize(item.total, 1);
            // The resource string is a format with two slots, filled with the free size and then
            // the total size.
            String usage = String.format(context.getResources().getString(R.string.sdcard_avail_size_dialog),
                    formatFreeSize, formatTotalSize);
            usageText.setText(usage);
            // Both branches set the icon, so a reused row does not keep an earlier selected mark.
            if(PrefsHelper.getSdcardPath(context).equals(path)) {
                selectedPath = path;
                chooseIcon.setBackgroundResource(R.drawable.fontsize_bg_seleted);
            } else {
                chooseIcon.setBackgroundResource(R.drawable.fontsize_bg);
            }
            return view;
        }
	}
	
	public interface PathSelectListener {
	    public void onPathSelected(String oldPath, String newPath);
	}
}
