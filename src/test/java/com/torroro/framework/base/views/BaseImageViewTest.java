/*
 * Downloads a PNG built in memory through a loopback MockWebServer into a BaseImageView. It then
 * checks the bitmap's size, that a file exists under the view's file name, and that BitmapCacher
 * holds that very bitmap. A second view for the same URL must get the identical bitmap straight
 * away, while the server still counts one request. A fresh server is started before and shut down
 * after each test.
 */
package com.torroro.framework.base.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.torroro.framework.image.cache.BitmapCacher;
import com.torroro.framework.util.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class BaseImageViewTest {

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Encodes a blank RGB image of the given size as PNG bytes; only its width and height are
     * checked later.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void downloadsTheImageOnceThenServesItFromTheCaches() throws Exception {
        // The bytes are wrapped in an okio Buffer so the binary body is sent as is, with an image
        // content type.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(40, 20))).setHeader("Content-Type", "image/png"));
        String url = server.url("/images/hall.png").toString();
        BaseImageView first = new BaseImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // A one-element array lets the listener lambda change the flag, since captured locals must
        // be effectively final.
        final boolean[] ready = {false};
        first.setReadyListener(() -> ready[0] = true);

        first.downloadImage(url);
        // Polls for up to 10 s, sleeping 10 ms and then running the main looper so that callbacks
        // posted to it, such as the ready listener, get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!ready[0] && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertTrue("image not ready within 10 s", ready[0]);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertTrue(FileManager.create().hasFile(RuntimeEnvironment.getApplication(), first.getFileName()));
        // assertSame checks identity: the memory cache holds the same Bitmap object the view
        // shows, not a copy.
        assertSame(shown, BitmapCacher.getInstance().getBitmapFromCache(first.getFileName()));

        // a second view for the same url takes the cached bitmap at once, without asking the server again
        BaseImageView second = new BaseImageView(RuntimeEnvironment.getApplication());
        // No waiting follows this call: the drawable is expected to be set synchronously from the
        // cache.
        second.downloadImage(url);
        assertNotNull(second.getDrawable());
        assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
        // A count of one proves the second view did not fetch the URL again.
        assertEquals(1, server.getRequestCount());
    }
}
