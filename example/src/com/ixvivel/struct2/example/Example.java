/*
 * Runs struct2's main features under Robolectric: it prints a request signature, fetches the url
 * system property through AjaxRequestHandler, shows the image system property in an ImageView
 * through FinalBitmapManager, and prints the device id. The HTTP and image results arrive through
 * callbacks run on the main looper. So each step polls with await before it reads its result. The
 * answer buffer is the only state the HTTP callbacks share with the test.
 */
package com.ixvivel.struct2.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixvivel.struct2.bitmap.FinalBitmapManager;
import com.ixvivel.struct2.classes.DeviceUniqueID;
import com.ixvivel.struct2.encrypt.JKYSignature;
import com.ixvivel.struct2.http.core.AjaxCallBack;
import com.ixvivel.struct2.http.core.AjaxParams;
import com.ixvivel.struct2.http.core.AjaxRequestHandler;
import com.ixvivel.struct2.http.entityhandle.HttpExceptionResult;
import com.ixvivel.struct2.http.entityhandle.HttpResult;

import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * What an app does with struct2, on a phone that Robolectric stands in for:
 * mvn -q -f example/pom.xml test -Durl=http://localhost:8000/a.txt -Dimage=http://localhost:8000/a.png
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    /**
     * Filled by whichever HTTP callback runs; while it stays empty, no callback has run yet, and
     * await polls for that.
     */
    private final StringBuilder answer = new StringBuilder();

    /** Lets the main looper run the callbacks until done, ten seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the cap. On timeout the loop just returns without failing, so
        // callers must check the result themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        AjaxParams params = new AjaxParams();
        params.put("os", "android");
        params.put("version", "3");
        params.put("page", "1");
        System.out.println("signature: " + JKYSignature.getSignature("client", "secret", params));

        new AjaxRequestHandler(new DefaultHttpClient(), new BasicHttpContext(), new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                answer.append("which: ").append(result.which).append(", body: ").append(result.baseJson);
            }

            @Override
            public void onFailure(int which, HttpExceptionResult res) {
                answer.append("failure: code ").append(res.code).append(", ").append(res.msg);
            }
        }, "UTF-8").execute(new HttpGet(System.getProperty("url")), AjaxRequestHandler.HTTP_REQUEST_COMMON, 1);
        // Waits until a callback has appended, so the print below shows an empty line only if the
        // time runs out.
        await(() -> answer.length() > 0);
        System.out.println(answer);

        ImageView view = new ImageView(context);
        FinalBitmapManager.getFinalBitmapManager(context).getFinalBitmap(FinalBitmapManager.IMG_SMALL)
                .display(view, System.getProperty("image"));
        await(() -> view.getDrawable() != null);
        // Guarded because await can time out with no drawable set; the cast assumes display set a
        // BitmapDrawable.
        Bitmap bitmap = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
        System.out.println(bitmap == null ? "image: not shown" : "image: " + bitmap.getWidth() + "x" + bitmap.getHeight());

        System.out.println("device id: " + DeviceUniqueID.getDeviceUniqueId(context));
    }
}
