/*
 * Runs FinalBitmap end to end with PNG files and a local HttpServer. The tests check scaling to
 * the cap, that memory hits are shown at once, that the disk cache is used after the memory cache
 * is cleared, sampling at decode time, the compress format on disk, that a reused view shows only
 * its latest URL, and that a failed load shows nothing.
 */
package com.ixvivel.struct2.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalBitmapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File cacheDir;

	@Before
	public void setUp() {
		// Background work runs inline, and results wait on the main looper until shown idles it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The disk cache lives in the temporary folder, so every test starts with it empty; init
		// creates it.
		cacheDir = new File(tmp.getRoot(), "cache");
	}

	/** Writes a solid PNG image and gives its URL. */
	static String image(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
		// A file URI, which FinalBitmap can open like an http address.
		return file.toURI().toString();
	}

	/**
	 * Idles the main looper so posted results are shown, and returns null when nothing was
	 * displayed.
	 */
	static Bitmap shown(ImageView view) {
		shadowOf(Looper.getMainLooper()).idle();
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Makes a loader with a square cap of max and a cache in cacheDir, without calling init, so a
	 * test can change more settings first.
	 */
	private FinalBitmap loader(int max, boolean calculate) {
		FinalBitmap finalBitmap = new FinalBitmap(RuntimeEnvironment.getApplication());
		finalBitmap.configDiskCachePath(cacheDir.getPath());
		finalBitmap.configBitmapMaxWidth(max);
		finalBitmap.configBitmapMaxHeight(max);
		finalBitmap.configCalculateBitmapSizeWhenDecode(calculate);
		finalBitmap.configMemoryCachePercent(0.1f);
		return finalBitmap;
	}

	/**
	 * Reads the first two bytes, which tell the format: 0xFF 0xD8 for JPEG and 0x89 'P' for PNG.
	 */
	private static byte[] head(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] head = new byte[2];
			in.read(head);
			return head;
		}
	}

	@Test
	public void displayScalesToCapAndKeepsInMemoryAndOnDisk() throws IOException {
		image(tmp.newFile("a.png"), 400, 200, Color.RED);
		byte[] png = Files.readAllBytes(tmp.getRoot().toPath().resolve("a.png"));
		// Counts requests, to prove that later displays never download again.
		AtomicInteger reads = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			reads.incrementAndGet();
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(png); }
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			FinalBitmap finalBitmap = loader(100, false);
			finalBitmap.init();
			ImageView first = new ImageView(RuntimeEnvironment.getApplication());
			finalBitmap.display(first, url);
			Bitmap bitmap = shown(first);
			// 400 by 200 capped at 100 scales by 0.25 to 100 by 50.
			assertEquals(100, bitmap.getWidth());
			assertEquals(50, bitmap.getHeight());
			assertEquals(Color.RED, bitmap.getPixel(10, 10));
			File[] cached = cacheDir.listFiles();
			assertEquals(1, cached.length);
			assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(cached[0])); // JPEG by default

			ImageView second = new ImageView(RuntimeEnvironment.getApplication());
			finalBitmap.display(second, url);
			// The second view is set during display itself, with no idle, so the bitmap came from
			// memory.
			assertEquals(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap()); // from memory, at once

			// Only the memory cache is emptied; the file on disk stays.
			finalBitmap.closeCache();
			ImageView third = new ImageView(RuntimeEnvironment.getApplication());
			finalBitmap.display(third, url);
			// Nothing is shown before idling, which proves the load went through a task.
			assertNull(third.getDrawable());
			assertEquals(100, shown(third).getWidth()); // from the disk cache
			// Still one request, so the third display read the disk cache.
			assertEquals(1, reads.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void calculateSizeWhenDecodeSamplesAndCompressFormatIsUsed() throws IOException {
		String url = image(tmp.newFile("b.png"), 300, 300, Color.BLUE);
		FinalBitmap finalBitmap = loader(100, true);
		finalBitmap.configCompressFormat(Bitmap.CompressFormat.PNG);
		finalBitmap.init();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		finalBitmap.display(view, url);
		// 300 halves to 150 and then to 75, and since 75 is under the cap it is not scaled back up
		// to 100.
		assertEquals(75, shown(view).getWidth()); // sampled by 4, not scaled to 100
		assertArrayEquals(new byte[] {(byte) 0x89, 'P'}, head(cacheDir.listFiles()[0]));
	}

	@Test
	public void reusedViewShowsOnlyItsLatestUrlAndFailedLoadShowsNothing() throws IOException {
		String red = image(tmp.newFile("r.png"), 10, 10, Color.RED);
		String green = image(tmp.newFile("g.png"), 10, 10, Color.GREEN);
		FinalBitmap finalBitmap = loader(100, false);
		finalBitmap.init();
		finalBitmap.display(new ImageView(RuntimeEnvironment.getApplication()), green); // green is now in memory
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		finalBitmap.display(view, red); // still loading when the view is given green
		// The memory hit shows green at once and clears the view's pending URL, so red's queued
		// result no longer matches and is dropped.
		finalBitmap.display(view, green);
		assertEquals(Color.GREEN, shown(view).getPixel(5, 5));

		ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		// The missing file makes the download throw, so the task logs it, returns null and the
		// view stays empty.
		finalBitmap.display(missing, new File(tmp.getRoot(), "none.png").toURI().toString());
		assertNull(shown(missing));
	}
}
