/*
 * Tests shared view pieces on one started AboutActivity: ConfirmDialog, LoadingDialog,
 * SdcardPathDialog and ImageLoader. Dialog text is read through the decor view of the latest shown
 * dialog. Listener calls and served request paths are noted in seen. serve starts a JDK HttpServer
 * on a free port, and the two tests that call it stop it in finally. sdcards writes the saved path
 * through the provider before showing the dialog.
 */
package com.kk.poem.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

	/**
	 * JUnit builds a new test instance per test, so each test gets its own activity and an empty
	 * seen list.
	 */
	private final Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
	/**
	 * The server's handler thread adds to it while the test thread reads it, so it is
	 * synchronized, and tests copy it before comparing.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;

	@Test
	public void confirmShowsTitleAndYesNoAndOkRunsItsListenerThenCloses() {
		ConfirmDialog confirm = new ConfirmDialog(a);
		confirm.setTitle("清除缓存?");
		confirm.setOkListener(v -> seen.add("ok"));
		confirm.show();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("清除缓存?", text(d, R.id.text_content));
		assertEquals(a.getString(R.string.yes), text(d, R.id.button_ok));
		assertEquals(a.getString(R.string.no), text(d, R.id.button_cancel));
		d.findViewById(R.id.button_ok).performClick();
		// The ok listener ran once, and then the dialog closed itself.
		assertEquals(Arrays.asList("ok"), seen);
		assertFalse(d.isShowing());
	}

	@Test
	public void confirmWithOneButtonHidesTheDivider() {
		ConfirmDialog confirm = new ConfirmDialog(a);
		confirm.setCancelVisible(false);
		confirm.show();
		Dialog d = ShadowDialog.getLatestDialog();
		// With cancel hidden, the line between the two buttons is GONE too.
		assertEquals(View.GONE, d.findViewById(R.id.image_split_line).getVisibility());
	}

	@Test
	public void loadingShowsTitleAndMessageAndClosesOnBackOnlyWhenCancelable() {
		Dialog stuck = loading(false);
		assertEquals("下载", text(stuck, R.id.text_content));
		assertEquals("请稍候", text(stuck, R.id.text_loading));
		// A non-cancelable loading dialog stays open on back, while a cancelable one closes.
		stuck.onBackPressed();
		assertTrue(stuck.isShowing());
		Dialog cancelable = loading(true);
		cancelable.onBackPressed();
		assertFalse(cancelable.isShowing());
	}

	@Test
	public void sdcardListsPathsWithUsageAndMarksTheSavedOne() {
		ListView list = sdcards("/storage/sdcard1");
		// Rows show only the last segment of each path.
		assertEquals("sdcard0", text(list.getChildAt(0), R.id.text_sdcard_path));
		assertEquals("sdcard1", text(list.getChildAt(1), R.id.text_sdcard_path));
		// The usage text fills sdcard_avail_size_dialog with free then total, each through
		// formatSize with one decimal: 1536 bytes and 3L << 30, which is 3 GiB.
		assertEquals(String.format(a.getString(R.string.sdcard_avail_size_dialog),
				StorageUtils.formatSize(1536, 1), StorageUtils.formatSize(3L << 30, 1)),
				text(list.getChildAt(0), R.id.text_usage_info));
		// The saved path, sdcard1, gets the selected marker and the other row the plain one.
		assertEquals(R.drawable.fontsize_bg, mark(list.getChildAt(0)));
		assertEquals(R.drawable.fontsize_bg_seleted, mark(list.getChildAt(1)));
	}

	@Test
	public void sdcardTapOnWritablePathReportsOldAndNewPath() {
		// sdcard1 is writable, so picking it while sdcard0 is saved reports the old path, then the
		// new one.
		shadowOf(sdcards("/storage/sdcard0")).performItemClick(1);
		assertEquals(Arrays.asList("/storage/sdcard0", "/storage/sdcard1"), seen);
	}

	@Test
	public void sdcardTapOnReadOnlyPathShowsCannotWriteAndReportsNothing() {
		// sdcard0 is read-only; picking it shows sdcard_cannot_write in a new dialog, and the
		// listener gets nothing.
		shadowOf(sdcards("/storage/sdcard1")).performItemClick(0);
		assertEquals(a.getString(R.string.sdcard_cannot_write),
				text(ShadowDialog.getLatestDialog(), R.id.text_content));
		assertTrue(seen.isEmpty());
	}

	@Test
	public void imageShowsPlaceholderThenDownloadKeepsFileAndServesMemoryCopy() throws Exception {
		// A mounted state lets the loader keep files under AppDirs.cacheRoot.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			String url = serve() + "/a.png";
			ImageLoader loader = new ImageLoader(a);
			ImageView first = new ImageView(a), second = new ImageView(a);
			loader.display(url, first, R.drawable.fontsize_bg);
			// The placeholder is set at once, before the download ends.
			assertEquals(R.drawable.fontsize_bg, res(first.getDrawable()));
			waitUntil(() -> downloaded(first));
			// The cache file is named by the 32-digit hex MD5 of the full URL, inside an image
			// folder.
			assertTrue(new File(AppDirs.cacheRoot, "image/" + md5(url)).isFile());
			loader.display(url, second, R.drawable.fontsize_bg);
			// The second view gets the image with no waiting, and the server saw one request, so
			// the copy came from memory.
			assertTrue(downloaded(second));
			assertEquals(Arrays.asList("/a.png"), new ArrayList<>(seen));

			// Without a mounted sd card there is no disk cache, and the image still loads.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			ImageView third = new ImageView(a);
			// A new loader has nothing in memory, so this request goes to the server.
			new ImageLoader(a).display(url, third, R.drawable.fontsize_bg);
			waitUntil(() -> downloaded(third));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void imageKeepsThePlaceholderWhenTheDownloadFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			String base = serve();
			// One thread: the good image, asked for second, shows only after the missing one answered.
			ImageLoader loader = new ImageLoader(a, 1);
			ImageView missing = new ImageView(a), good = new ImageView(a);
			loader.display(base + "/missing.png", missing, R.drawable.fontsize_bg);
			loader.display(base + "/a.png", good, R.drawable.fontsize_bg);
			waitUntil(() -> downloaded(good));
			assertEquals(Arrays.asList("/missing.png", "/a.png"), new ArrayList<>(seen));
			// The 404 left the placeholder in place.
			assertEquals(R.drawable.fontsize_bg, res(missing.getDrawable()));
			// A failed load is over: asking again fetches again.
			loader.display(base + "/missing.png", new ImageView(a), R.drawable.fontsize_bg);
			// A third entry in seen shows the failed URL was fetched again.
			waitUntil(() -> seen.size() == 3);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void imageLargerThanTheMaximumIsDecodedSmaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://localhost/big.png";
		// Writes a 4800 by 4800 PNG straight into the cache under the name the loader looks for,
		// so no server is needed.
		File cached = new File(AppDirs.cacheRoot, "image/" + md5(url));
		cached.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4800, 4800, BufferedImage.TYPE_BYTE_BINARY), "png", cached);
		ImageView view = new ImageView(a);
		new ImageLoader(a).display(url, view, -1);
		waitUntil(() -> view.getDrawable() != null);
		// The image comes back 2400 wide, half of 4800, so it was decoded at a smaller scale.
		assertEquals(2400, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	private static String text(Dialog d, int id) {
		// Dialog views are searched from the window's decor view.
		return text(d.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Dialog loading(boolean cancelable) {
		LoadingDialog loading = new LoadingDialog(a);
		loading.setTitle("下载");
		loading.setMessage("请稍候");
		loading.setCancelable(cancelable);
		loading.show();
		return ShadowDialog.getLatestDialog();
	}

	/** Saves a path, then shows read-only sdcard0 and writable sdcard1; picks go to seen. */
	private ListView sdcards(String saved) {
		ContentValues cv = new ContentValues();
		cv.put("sdcard_path", saved);
		// An update with no selection sets sdcard_path on the setting rows, which the dialog reads
		// to mark the saved path.
		a.getContentResolver().update(PoemProvider.settingUri, cv, null, null);
		SdcardPathDialog dialog = new SdcardPathDialog(a, Arrays.asList(
				item("/storage/sdcard0", false, 1536, 3L << 30), item("/storage/sdcard1", true, 1, 2)));
		dialog.setPathSelectListener((oldPath, newPath) -> seen.addAll(Arrays.asList(oldPath, newPath)));
		dialog.show();
		// Idles the main looper so the list rows exist before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_container);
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
		return res(row.findViewById(R.id.image_choose).getBackground());
	}

	private static int res(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** True for the served 2x2 image; the placeholder is a bitmap too, but larger. */
	private static boolean downloaded(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 2;
	}

	/** Serves a 2x2 PNG at /a.png and 404 elsewhere, noting each path asked in seen. */
	private String serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
		byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestURI().getPath());
			boolean found = exchange.getRequestURI().getPath().equals("/a.png");
			// A 404 with length -1 sends no body; a 200 sends the PNG with its exact length.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(found ? body : new byte[0]);
			// Closing the exchange ends the response.
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
		// Reads the digest as a positive number and pads it to 32 hex digits, so leading zero
		// bytes still appear.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
