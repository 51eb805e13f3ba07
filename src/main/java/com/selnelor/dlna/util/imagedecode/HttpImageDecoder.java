/*
 * Decodes an image over HTTP through a native DecodeUtil handle, in two steps. prepare creates the
 * handle from the URL's host, port and path, and reads only the bounds into width and height.
 * decode then derives a sample size from those bounds and the requested size, and decodes the full
 * bitmap. decode needs a successful prepare first; interrupt stops work on the handle.
 */
package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import base.core.app.config.HandlePolicy;

import java.net.URL;

public class HttpImageDecoder extends ImageDecoder {

    private URL url;

    private int flags;
    
    private int handle;
    
    public HttpImageDecoder(URL url, int flags, int reqWidth, int reqHeight) {
        this.url = url;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flags = flags;
    }
    
    @Override
    public void prepare() throws DecodeException {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        
        try {
            // A zero handle is reported as out of memory, and decoding is not attempted.
            handle = DecodeUtil.HI_ImageDeocde_CreateHandle(url.getHost(), url.getPort(), url.getPath());
            if (handle == 0) {
                throw new DecodeException("out of memory");
            } else {
                // With inJustDecodeBounds set, only outWidth and outHeight are filled.
                DecodeUtil.HI_Decode_HTTP_Image(handle, flags, ops);
                width = ops.outWidth;
                height = ops.outHeight;
            }
        } catch (OutOfMemoryError oom) {
            throw new DecodeException("out of memory");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed handle or decode reaches the caller, which must not decode after it
            throw new DecodeException(e.getMessage());
        }

        if (ops.outWidth > 0 && ops.outHeight > 0) {
            width = ops.outWidth;
            height = ops.outHeight;
        }
    }

    @Override
    public Bitmap decode() {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = false;
        
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        float widthbe = (float) width / reqWidth;
        float heightbe = (float) height / reqHeight;
        
        // The larger whole-number ratio wins: 4000x3000 requested at 1000x1000 gives 4 and 3, so
        // 4, and computeSampleSize(4) returns 4.
        int be = (int) Math.max(Math.floor(widthbe), Math.floor(heightbe));
        if (be <= 0) be = 1;
        
        ops.inSampleSize = computeSampleSize(be);
        
        // The handle is destroyed here only when HandlePolicy asks for it.
        if (HandlePolicy.releaseAfterDecode()) {
            Bitmap bitmap = DecodeUtil.HI_Decode_HTTP_Image(handle, flags, ops);
            DecodeUtil.HI_ImageDeocde_DestroyHandle(handle);
            return bitmap;
        } else {
            return DecodeUtil.HI_Decode_HTTP_Image(handle, flags, ops);
        }
    }

    public void interrupt() {
        // Does nothing before prepare has created a handle.
        if (handle != 0) {
            DecodeUtil.HI_ImageDeocde_Interrupt(handle);
        }
    }

}
