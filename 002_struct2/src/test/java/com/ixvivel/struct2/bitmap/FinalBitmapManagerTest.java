/*
 * Checks that FinalBitmapManager builds each of its five types once, with a cache folder named
 * after each type, returns null for unknown types, and starts over after it is cleared. It also
 * checks that the circle and corner types change the shape of the shown image.
 */
package com.ixvivel.struct2.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Set;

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
public class FinalBitmapManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Background work runs inline and results wait on the main looper, which
		// FinalBitmapTest.shown idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The shared singleton is reset so each test starts without loaders from earlier tests.
		FinalBitmapManager.getFinalBitmapManager(context).clearFinalBitmapManager();
	}

	@Test
	public void eachTypeIsBuiltOnceWithItsFolderUntilCleared() {
		FinalBitmapManager manager = FinalBitmapManager.getFinalBitmapManager(context);
		for (String type : new String[] {FinalBitmapManager.IMG_BIG, FinalBitmapManager.IMG_SMALL,
				FinalBitmapManager.IMG_LHT, FinalBitmapManager.IMG_CIRCLE, FinalBitmapManager.IMG_CORNER}) {
			FinalBitmap finalBitmap = manager.getFinalBitmap(type);
			assertSame(finalBitmap, manager.getFinalBitmap(type));
		}
		// After looking up the five types the app cache folder holds exactly one folder per type.
		assertEquals(Set.of(FinalBitmapManager.IMG_BIG, FinalBitmapManager.IMG_SMALL,
				FinalBitmapManager.IMG_LHT, FinalBitmapManager.IMG_CIRCLE, FinalBitmapManager.IMG_CORNER),
				Set.of(context.getCacheDir().list()));
		assertNull(manager.getFinalBitmap("img_unknown"));

		FinalBitmap big = manager.getFinalBitmap(FinalBitmapManager.IMG_BIG);
		manager.clearFinalBitmapManager();
		FinalBitmapManager next = FinalBitmapManager.getFinalBitmapManager(context);
		assertNotSame(manager, next);
		assertNotSame(big, next.getFinalBitmap(FinalBitmapManager.IMG_BIG));
	}

	@Test
	public void circleAndCornerTypesShapeTheImage() throws IOException {
		// An 80 by 60 opaque red PNG whose file URI is the address to load.
		String url = FinalBitmapTest.image(tmp.newFile("a.png"), 80, 60, Color.RED);
		FinalBitmapManager manager = FinalBitmapManager.getFinalBitmapManager(context);

		ImageView circleView = new ImageView(context);
		manager.getFinalBitmap(FinalBitmapManager.IMG_CIRCLE).display(circleView, url);
		Bitmap circle = FinalBitmapTest.shown(circleView);
		// The circle's diameter is the shorter side, 60.
		assertEquals(60, circle.getWidth());
		assertEquals(60, circle.getHeight());
		assertEquals(255, Color.alpha(circle.getPixel(30, 30)));
		assertEquals(255, Color.alpha(circle.getPixel(30, 2)));
		// The pixel (3, 3) lies about 38 px from the centre (30, 30), which is beyond the 30 px
		// radius, so it is transparent, while (30, 2) lies 28 px away and is opaque.
		assertEquals(0, Color.alpha(circle.getPixel(3, 3)));

		ImageView cornerView = new ImageView(context);
		manager.getFinalBitmap(FinalBitmapManager.IMG_CORNER).display(cornerView, url);
		Bitmap corner = FinalBitmapTest.shown(cornerView);
		assertEquals(80, corner.getWidth());
		// With a radius of 6 the very corner pixel lies outside the arc, while the middle of the
		// top edge and of the left edge are opaque.
		assertEquals(0, Color.alpha(corner.getPixel(0, 0)));
		assertEquals(255, Color.alpha(corner.getPixel(40, 0)));
		assertEquals(255, Color.alpha(corner.getPixel(3, 30)));
	}
}
