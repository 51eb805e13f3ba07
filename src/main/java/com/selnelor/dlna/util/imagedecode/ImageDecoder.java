/*
 * Base for decoders that first learn an image's size in prepare, then decode it at reduced scale
 * for a requested width and height.
 */
package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;

public abstract class ImageDecoder {
    protected int reqWidth;
    
    protected int reqHeight;
        
    protected int width;
    
    protected int height;
    
    public abstract void prepare() throws DecodeException;
    
    public abstract Bitmap decode();
    
    // Rounds the scale factor down to a power of two
    protected int computeSampleSize(int be) {
        if (be == 1) {
            return 1;
        }
        
        // For be 6: 6 is not below 2 or 4 but is below 8, so 4 is returned; a be of 512 or more is
        // returned as is.
        for (int i=1; i < 10;i++) {
            if (be < (int)Math.pow(2, i)) {
                return (int)Math.pow(2, i-1);
            }
        }
        
        return be;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getWidth() {
        return width;
    }

}
