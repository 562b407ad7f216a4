package x4;

import android.graphics.Bitmap;

/**
 * Holds the picture the eraser draws into, shared between the photo editor and the eraser.
 */
public final class BitmapHolder {
    /**
     * Mutable, and the size of the picture being erased.
     */
    public static Bitmap editedBitmap;

    /**
     * The class holds only static state, so it is never instantiated.
     */
    private BitmapHolder() {
    }
}
