/*
 * Loads images from URLs into ImageViews, using a memory cache, an optional disk cache and a fixed
 * thread pool. display() serves memory hits at once. Otherwise it records a loading ImageTask for
 * the view, shows the placeholder, and submits a LoadBitmapTask only if no other view is already
 * loading that URL. The worker reads the disk cache or downloads, stores the result in memory, and
 * posts a DisplayBitmapTask to the UI thread, which fills every view still loading that URL. The
 * view-to-task map is shared by both threads, so every iteration over it holds its lock.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.kk.poem.log.LogUtil;
import com.kk.poem.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    private Context context;
    /**
     * Weak keys let views that nothing else references drop out. Each view holds only its latest
     * request, so a reused view's new put replaces its old task.
     */
    private Map<ImageView, ImageTask> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, ImageTask>());
    private static final int STATE_LOADED = 0;
    private static final int STATE_LOADING = 1;

    /**
     * 1600 * 6 / 5 = 1920 pixels, the side length decodeSampled shrinks toward.
     */
    private static final int MAX_SIZE = 1600 * 6 / 5;
    private static final int DEFAULT_THREADS = 8;
    private ExecutorService executor;
    /**
     * Shared by all calls: each display() overwrites it, and -1 means no placeholder is set.
     */
    private int placeholderRes;

    public ImageLoader(Context context) {
        this.context = context;
        initExecutor(DEFAULT_THREADS);
    }

    public ImageLoader(Context context, int threadCount) {
        this.context = context;
        initExecutor(threadCount);
    }

    public void display(String url, ImageView imageView, int placeholder) {
        this.placeholderRes = placeholder;
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            // The scan must run before this view's own task is put below. Otherwise the new entry
            // would always match, and no load would ever be submitted.
            boolean taskExist = false;
            synchronized (imageViews) {
                for (Map.Entry<ImageView, ImageTask> entry : imageViews.entrySet()) {
                    ImageTask task = entry.getValue();
                    if (task.url.equals(url) && task.state == STATE_LOADING) {
                        taskExist = true;
                        break;
                    }
                }
            }
            if (placeholderRes != -1) {
                imageView.setImageResource(placeholderRes);
                imageView.setBackgroundDrawable(null);
            }
            // A loading entry is recorded even when no load is submitted, so the load already
            // running for this URL fills this view too.
            ImageTask task = new ImageTask(url, STATE_LOADING);
            imageViews.put(imageView, task);
            if(!taskExist) {
                submitLoad(url, imageView);
            }
        } else {
            ImageTask task = new ImageTask(url, STATE_LOADED);
            imageViews.put(imageView, task);
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundDrawable(null);
        }
    }

    private void initExecutor(int nThreads) {
        // Without a mounted sdcard, fileCache stays null, and loadBitmap downloads every time with
        // no disk cache.
        if (StorageUtils.isSdcardMounted()) {
            fileCache = new FileCache(context, FileCache.IMAGE_DIR_NAME);
        }
        executor = Executors.newFixedThreadPool(nThreads);

    }

    private void submitLoad(String url, ImageView imageView) {
        LoadBitmapTask task = new LoadBitmapTask(url, imageView);
        executor.submit(task);
    }

    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        // Without a disk cache the download goes to this worker's own temporary file.
        File tempFile = fileCache != null ? fileCache.getTempFile(url)
                : new File(context.getCacheDir(), "image" + Thread.currentThread().getId() + ".temp");
        File file = fileCache != null ? fileCache.getFile(url) : null;
        // A cached file that fails to decode is deleted and fetched again below.
        if (file != null && file.exists()) {
            bitmap = decodeSampled(file);
            if (bitmap != null) {
                return bitmap;
            } else {
                file.delete();
            }
        }
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // The 30-second connect and read timeouts bound how long one pool thread stays blocked
            // on a slow server.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tempFile);
            try {
                StorageUtils.copyStream(is, os);
            } finally {
                os.close();
                is.close();
                conn.disconnect();
            }
            bitmap = decodeSampled(tempFile);
            // The temp file becomes the cache entry only when it decoded. Otherwise it is removed,
            // so an undecodable download is not kept.
            if (bitmap != null && fileCache != null) {
                fileCache.commitTemp(url);
            } else {
                tempFile.delete();
            }
        } catch (Throwable ex) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            LogUtil.logError(stack.getFileName()+":"+stack.getLineNumber(),
                    ex.toString());
            // An OutOfMemoryError is caught here as well and empties the memory cache to free
            // space. The method then returns null.
            if (ex instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
            bitmap = null;
        }
        return bitmap;
    }

    private Bitmap decodeSampled(File file) {
        BitmapFactory.Options options = null;
        Bitmap bitmap = null;
        float size = 1;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int width = options.outWidth;
            int height = options.outHeight;
            float scale = 0.8f;
            // Shrinks both sides by 0.8 while both stay at least MAX_SIZE after the next step, and
            // size grows by 1/0.8 each time. Example 4000x3000: first to 3200x2400 (size 1.25),
            // then to 2560x1920 (size about 1.56), then 1920*0.8 < 1920 stops. A failed bounds
            // decode leaves -1 sizes and stops at once.
            while(true) {
                // 如果图片本身小于MAX_SIZE则不处理
                if((width*scale<MAX_SIZE)||(height*scale<MAX_SIZE)) {
                    break;
                }
                width *= scale;
                height *= scale;
                size /= scale;
            }
            options = new BitmapFactory.Options();
            // The cast truncates, so the 1.56 above becomes 1 and the full image is decoded.
            // Sampling starts only once size reaches 2.
            options.inSampleSize = (int) size;
            in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (FileNotFoundException e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            LogUtil.logError(stack.getFileName()+":"+stack.getLineNumber(),
                    e.toString());
        } catch (OutOfMemoryError e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            LogUtil.logError(stack.getFileName()+":"+stack.getLineNumber(),
                    e.toString());
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            LogUtil.logError(stack.getFileName()+":"+stack.getLineNumber(),
                    e.toString());
        }
        return bitmap;
    }

    /**
     * Returns false, meaning keep going, when the view's latest request is this URL or when any
     * view is still loading it. True means no one still wants this URL. The first get is a single
     * call, which the synchronized map guards itself.
     */
    boolean isViewReused(String url, ImageView view) {
        ImageTask task = imageViews.get(view);
        if(task!=null && task.url!=null && task.url.equals(url)) {
            return false;
        }
        synchronized (imageViews) {
            for (Map.Entry<ImageView, ImageTask> entry : imageViews.entrySet()) {
                ImageTask t = entry.getValue();
                if (t.url.equals(url)
                        && t.state == STATE_LOADING) {
                    return false;
                }
            }
        }
        return true;
    }

    public void clearCache() {
        memoryCache.clear();
    }

    class DisplayBitmapTask implements Runnable {

        private Bitmap bitmap;
        private String url;

        public DisplayBitmapTask(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        @Override
        public void run() {
            // Every view still loading this URL receives the bitmap and is marked loaded, so one
            // download serves them all. A null bitmap from a failed load leaves the placeholders,
            // but still ends the load, so a later request fetches again.
            synchronized (imageViews) {
                for (Map.Entry<ImageView, ImageTask> entry : imageViews.entrySet()) {
                    ImageView viewToDisplay = entry.getKey();
                    // isViewReused takes the same lock again, which the thread already holds here.
                    if (isViewReused(url, viewToDisplay)) {
                        continue;
                    } else {
                        ImageTask task = entry.getValue();
                        if (task.url.equals(url) && task.state == STATE_LOADING) {
                            task.state = STATE_LOADED;
                            if (bitmap != null) {
                                viewToDisplay.setImageBitmap(bitmap);
                                viewToDisplay.setBackgroundDrawable(null);
                            }
                        }
                    }
                }
            }
        }
    }

    class LoadBitmapTask implements Runnable {

        private String url;
        private ImageView targetView;

        LoadBitmapTask(String url, ImageView imageView) {
            this.url = url;
            this.targetView = imageView;
        }

        @Override
        public void run() {
            // Checked before the download, so a request superseded while queued costs no network
            // work.
            if (isViewReused(url, targetView)) {
                return;
            }
            Bitmap bmp = loadBitmap(url);
            // Cached before the second check, so even when the target view has moved on, a later
            // display() of this URL can hit memory.
            memoryCache.put(url, bmp);
            if (isViewReused(url, targetView)) {
                return;
            } else {
                DisplayBitmapTask task = new DisplayBitmapTask(bmp, url);
                // The view's context must be an Activity, whose runOnUiThread carries the result
                // to the UI thread.
                Activity activity = (Activity) targetView.getContext();
                activity.runOnUiThread(task);
            }
        }
    }

    /**
     * Per-view request; state moves from STATE_LOADING to STATE_LOADED once the bitmap is shown
     * or the load has failed.
     */
    private class ImageTask {
        public String url;
        public int state;

        public ImageTask(String url, int state) {
            this.url = url;
            this.state = state;
        }

    }

}
