/*
 * Bitmap helpers that decode a resource and clip it to a rounded shape, recolour a bitmap while
 * keeping its alpha, and trim a bitmap to the box around pixels that differ from a background
 * colour. The round variants recycle their source, while eraseColor and cropBitmapToBoundingBox
 * leave the input untouched.
 */
package com.jalnetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class BitmapHelper {

    public static Bitmap createRoundBitmap(Context cntx, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inScaled off, the resource keeps its stored pixel size instead of being scaled to
        // the screen density.
        opt.inScaled = false;
        Bitmap squareBmp = BitmapFactory.decodeResource(cntx.getResources(), id, opt);

        // When the resource cannot be decoded, squareBmp is null and the result is null.
        Bitmap b = createRoundBitmap(squareBmp);

        if (squareBmp != null) {
            squareBmp.recycle();
        }

        return b;
    }

    /**
     * The source is recycled before returning, so callers must not use it afterwards.
     */
    public static Bitmap createRoundBitmap(Bitmap squareBmp) {
        if (squareBmp == null) {
            return null;
        }

        int width = squareBmp.getWidth();
        int height = squareBmp.getHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Copying the density makes the result draw at the same size as the source.
        b.setDensity(squareBmp.getDensity());
        // The pixels outside the clip path stay transparent, which forms the corners.
        b.eraseColor(Color.TRANSPARENT);

        // Rounded bitmap
        Canvas canvas = new Canvas(b);
        Path path = new Path();
        // The radii are half of each side, so a square becomes a circle and a 100x60 bitmap
        // becomes an ellipse with radii 50 and 30; integer division turns a width of 101 into 50.
        path.addRoundRect(new RectF(0.0f, 0.0f,  width - 0.0f,  height - 0.0f), width / 2, height / 2, Path.Direction.CW);
        canvas.clipPath(path);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(squareBmp, 0.0f, 0.0f,  paint);

        squareBmp.recycle();

        return b;
    }

    /**
     * A copy in which every pixel keeps its alpha and takes the colour, such as Color.WHITE.
     */
    public static Bitmap eraseColor(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Keeps the alpha byte and takes the RGB from color; 0x80123456 with Color.WHITE
            // becomes 0x80FFFFFF.
            pixels[i] = (pixels[i] & 0xff000000) | (color & 0x00ffffff);
        }
        result.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return result;
    }

    /**
     * The smallest part of the bitmap that holds every pixel of another colour than the given one
     * (0 for transparent); the bitmap itself when all pixels have that colour.
     */
    public static Bitmap cropBitmapToBoundingBox(Bitmap bitmap, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bounds start inverted so the first differing pixel sets all four; right stays -1
        // when no pixel differs.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != color) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        // The bounds are inclusive, hence the +1; differing pixels in columns 3 to 7 give a width
        // of 5.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
