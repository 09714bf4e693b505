package com.kk.poem.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.activity.AboutActivity;
import com.kk.poem.activity.AppTestBase;
import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.PoemProvider;
import com.kk.poem.util.AppDirs;
import com.kk.poem.util.SdcardPaths.PathItem;
import com.kk.poem.util.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class LibraryPartsTest extends AppTestBase {

	@Test
	public void confirmDialogShowsTitleAndDefaultLabelsAndOkRunsItsListenerThenCloses() {
		Activity a = screen();
		ConfirmDialog confirm = new ConfirmDialog(a);
		confirm.setTitle("清除缓存?");
		List<View> taps = new ArrayList<>();
		confirm.setOkListener(taps::add);
		confirm.show();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("清除缓存?", text(d, R.id.text_content));
		assertEquals(a.getString(R.string.yes), text(d, R.id.button_ok));
		assertEquals(a.getString(R.string.no), text(d, R.id.button_cancel));
		d.findViewById(R.id.button_ok).performClick();
		assertEquals(1, taps.size());
		assertFalse(d.isShowing());
	}

	@Test
	public void confirmDialogWithOneButtonHidesTheDivider() {
		ConfirmDialog confirm = new ConfirmDialog(screen());
		confirm.setCancelVisible(false);
		confirm.show();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.findViewById(R.id.button_cancel).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.image_split_line).getVisibility());
	}

	@Test
	public void loadingDialogShowsTitleAndMessageAndClosesOnBackOnlyWhenCancelable() {
		Activity a = screen();
		Dialog stuck = loading(a, false);
		assertEquals("下载", text(stuck, R.id.text_content));
		assertEquals("请稍候", text(stuck, R.id.text_loading));
		stuck.onBackPressed();
		assertTrue(stuck.isShowing());
		Dialog cancelable = loading(a, true);
		cancelable.onBackPressed();
		assertFalse(cancelable.isShowing());
	}

	@Test
	public void sdcardDialogListsPathsWithUsageAndMarksTheSavedOne() {
		Activity a = screen();
		savePath(a, "/storage/sdcard1");
		ListView list = sdcardList(a, null);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("sdcard0", text(first, R.id.text_sdcard_path));
		assertEquals("sdcard1", text(second, R.id.text_sdcard_path));
		assertEquals(String.format(a.getString(R.string.sdcard_avail_size_dialog),
				StorageUtils.formatSize(1536, 1), StorageUtils.formatSize(3L << 30, 1)),
				text(first, R.id.text_usage_info));
		assertEquals(R.drawable.fontsize_bg, mark(first));
		assertEquals(R.drawable.fontsize_bg_seleted, mark(second));
	}

	@Test
	public void sdcardDialogTapOnWritablePathReportsOldAndNewPath() {
		Activity a = screen();
		savePath(a, "/storage/sdcard0");
		List<String> picked = new ArrayList<>();
		shadowOf(sdcardList(a, picked)).performItemClick(1);
		assertEquals(Arrays.asList("/storage/sdcard0", "/storage/sdcard1"), picked);
	}

	@Test
	public void sdcardDialogTapOnReadOnlyPathShowsCannotWriteAndReportsNothing() {
		Activity a = screen();
		List<String> picked = new ArrayList<>();
		shadowOf(sdcardList(a, picked)).performItemClick(0);
		assertEquals(a.getString(R.string.sdcard_cannot_write),
				text(ShadowDialog.getLatestDialog(), R.id.text_content));
		assertTrue(picked.isEmpty());
	}

	@Test
	public void imageLoaderShowsPlaceholderThenDownloadKeepsFileAndServesMemoryCopy()
			throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = screen();
		List<String> requests = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = server(requests);
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			ImageLoader loader = new ImageLoader(a);
			ImageView first = new ImageView(a), second = new ImageView(a);
			loader.display(url, first, R.drawable.fontsize_bg);
			assertEquals(R.drawable.fontsize_bg, shadowOf(first).getImageResourceId());
			waitUntil(() -> first.getDrawable() instanceof BitmapDrawable);
			File cached = new File(AppDirs.cacheRoot, "image/" + md5(url));
			assertTrue(cached.isFile());

			loader.display(url, second, R.drawable.fontsize_bg);
			assertTrue(second.getDrawable() instanceof BitmapDrawable);
			assertEquals(Arrays.asList("/a.png"), new ArrayList<>(requests));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void imageLoaderLeavesThePlaceholderWhenTheDownloadFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = screen();
		List<String> requests = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = server(requests);
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// One thread: the good image after the missing one shows only once that has answered.
			ImageLoader loader = new ImageLoader(a, 1);
			ImageView missing = new ImageView(a), good = new ImageView(a);
			loader.display(base + "/missing.png", missing, R.drawable.fontsize_bg);
			loader.display(base + "/a.png", good, R.drawable.fontsize_bg);
			waitUntil(() -> good.getDrawable() instanceof BitmapDrawable);
			assertEquals(Arrays.asList("/missing.png", "/a.png"), new ArrayList<>(requests));
			assertEquals(R.drawable.fontsize_bg, shadowOf(missing).getImageResourceId());
			assertFalse(missing.getDrawable() instanceof BitmapDrawable);
		} finally {
			server.stop(0);
		}
	}

	private static Activity screen() {
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Dialog loading(Activity a, boolean cancelable) {
		LoadingDialog loading = new LoadingDialog(a);
		loading.setTitle("下载");
		loading.setMessage("请稍候");
		loading.setCancelable(cancelable);
		loading.show();
		return ShadowDialog.getLatestDialog();
	}

	private static void savePath(Activity a, String path) {
		ContentValues cv = new ContentValues();
		cv.put("sdcard_path", path);
		a.getContentResolver().update(PoemProvider.settingUri, cv, null, null);
	}

	/** Shows a read-only sdcard0 and a writable sdcard1; picks are recorded as old, new. */
	private static ListView sdcardList(Activity a, List<String> picked) {
		SdcardPathDialog dialog = new SdcardPathDialog(a, Arrays.asList(
				item("/storage/sdcard0", false, 1536, 3L << 30),
				item("/storage/sdcard1", true, 1L << 20, 1L << 30)));
		if (picked != null) {
			dialog.setPathSelectListener((oldPath, newPath) -> picked.addAll(Arrays.asList(oldPath, newPath)));
		}
		dialog.show();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_container);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static PathItem item(String path, boolean writable, long free, long total) {
		PathItem item = new PathItem();
		item.path = path;
		item.writable = writable;
		item.free = free;
		item.total = total;
		return item;
	}

	private static int mark(View row) {
		return shadowOf(row.findViewById(R.id.image_choose).getBackground()).getCreatedFromResId();
	}

	/** Serves a 2x2 PNG at /a.png and 404 elsewhere, recording each request path. */
	private static HttpServer server(List<String> requests) throws Exception {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			boolean found = path.equals("/a.png");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
		return String.format("%032x", new BigInteger(1, digest));
	}
}
