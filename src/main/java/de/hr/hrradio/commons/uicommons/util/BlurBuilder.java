/*
 * Makes a blurred copy of a bitmap with RenderScript. It first shrinks the image to 10% of its
 * size, then runs the intrinsic Gaussian blur with radius 20 on the small copy, which makes the
 * blur much wider relative to the original picture. All RenderScript objects are created and
 * destroyed inside one call, and the caller gets the small blurred bitmap.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Class to blur bitmap images.
 */
public class BlurBuilder {

    private static final float BLUR_RADIUS = 20f;
    private static final float BITMAP_SCALE = 0.1f;

    public static Bitmap blur(final Context context, final Bitmap image) {
        // Rounded to the nearest pixel. For example, 1000x600 becomes 100x60; an image under 5 px
        // on a side rounds to 0.
        final int width = Math.round(image.getWidth() * BITMAP_SCALE);
        final int height = Math.round(image.getHeight() * BITMAP_SCALE);

        final Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // A same-sized copy of the input that the blur writes into.
        final Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        final RenderScript rs = RenderScript.create(context);
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blur writes into the allocation, so the result must be copied back to the bitmap
        // before the allocations are destroyed.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }
}
