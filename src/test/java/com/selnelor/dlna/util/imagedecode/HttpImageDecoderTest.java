/*
 * Serves a PNG over a local HTTP server and checks HttpImageDecoder against it. prepare reads the
 * image size from the URL, and decode returns a bitmap reduced by a power-of-two sample size,
 * which here leaves it at least 60 by 30. When nothing is served at the path, the size stays 0 by
 * 0 and decode gives null.
 */
package com.selnelor.dlna.util.imagedecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import rc.webtvapp.rconsulting.bg.mobiletv.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpImageDecoderTest {

    /**
     * A black RGB image of the given size, encoded as PNG bytes with ImageIO.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void preparesAndDecodesWithPowerOfTwoSampling() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.serve("/img.png", "image/png", png(200, 100));
            // 200/60 and 100/30 give a factor of 3, rounded down to a sample size of 2
            HttpImageDecoder decoder = new HttpImageDecoder(new URL(server.url("/img.png")), 0, 60, 30);
            decoder.prepare();
            assertEquals(200, decoder.getWidth());
            assertEquals(100, decoder.getHeight());
            Bitmap bitmap = decoder.decode();
            // A sample size of 2 halves both sides, so 200 by 100 becomes 100 by 50.
            assertEquals(100, bitmap.getWidth());
            assertEquals(50, bitmap.getHeight());
        }
    }

    @Test
    public void missingImageGivesNoSizeAndNoBitmap() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            // Nothing is served at this path.
            HttpImageDecoder decoder = new HttpImageDecoder(new URL(server.url("/missing.png")), 0, 60, 30);
            decoder.prepare();
            assertEquals(0, decoder.getWidth());
            assertEquals(0, decoder.getHeight());
            assertNull(decoder.decode());
        }
    }
}
