/*
 * Checks that FinalBitmapManager returns one FinalBitmap per known type, each with a cache folder
 * named after the type, and null for an unknown type. It also checks that clearing the manager
 * makes the next lookup build a new manager with new loaders. A second test checks that small
 * images are sampled down and cached on disk as PNG.
 */
package com.ixvivel.struct2.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixvivel.struct2.bitmap.core.BitmapCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Background work runs inline on the calling thread, while onPostExecute is still posted
        // to the main looper, so the tests must idle that looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The manager is a shared singleton, so anything built by an earlier test is dropped here.
        FinalBitmapManager.getFinalBitmapManager(context).clearFinalBitmapManager();
    }

    @Test
    public void eachTypeIsBuiltOnceUntilCleared() {
        FinalBitmapManager manager = FinalBitmapManager.getFinalBitmapManager(context);
        for (String type : new String[] {FinalBitmapManager.IMG_BIG, FinalBitmapManager.IMG_SMALL,
                FinalBitmapManager.IMG_LHT, FinalBitmapManager.IMG_CIRCLE_LIST}) {
            // A second lookup of the same type must return the same cached object.
            assertSame(manager.getFinalBitmap(type), manager.getFinalBitmap(type));
        }
        // After the four lookups the app cache folder holds exactly one folder per type and
        // nothing else.
        assertEquals(Set.of(FinalBitmapManager.IMG_BIG, FinalBitmapManager.IMG_SMALL,
                FinalBitmapManager.IMG_LHT, FinalBitmapManager.IMG_CIRCLE_LIST),
        		Set.of(context.getCacheDir().list()));
        assertNull(manager.getFinalBitmap("img_unknown"));

        FinalBitmap big = manager.getFinalBitmap(FinalBitmapManager.IMG_BIG);
        manager.clearFinalBitmapManager();
        FinalBitmapManager next = FinalBitmapManager.getFinalBitmapManager(context);
        // After clearFinalBitmapManager the static lookup builds a new manager instead of
        // returning the old one.
        assertNotSame(manager, next);
        assertNotSame(big, next.getFinalBitmap(FinalBitmapManager.IMG_BIG));
    }

    @Test
    public void smallImagesAreCappedAtAThirdOfTheScreenAndCachedAsPng() throws Exception {
        // A 400 by 400 source is larger than the cap for small images, so decoding has to shrink
        // it.
        Bitmap source = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        File file = tmp.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        // A file URI is used as the address, so no server is needed.
        FinalBitmapManager.getFinalBitmapManager(context).getFinalBitmap(FinalBitmapManager.IMG_SMALL).display(view, file.toURI().toString());
        // Runs the result that the task posted to the main looper, so the drawable is set after
        // this call.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A cap of about 106 px, a third of 320, is not met by 400 or by 200 after halving, so the
        // sample size doubles to 4 and gives 100.
        assertEquals(100, shown.getWidth()); // 400 sampled by 4 to fit within a third of 320 px
        // The image is cached as exactly one file in the IMG_SMALL folder.
        File[] cached = BitmapCommonUtils.getDiskCacheDir(context, FinalBitmapManager.IMG_SMALL).listFiles();
        assertEquals(1, cached.length);
        try (FileInputStream in = new FileInputStream(cached[0])) {
            assertEquals(0x89, in.read()); // PNG signature
        }
    }
}
