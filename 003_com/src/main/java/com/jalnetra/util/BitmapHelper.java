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
        // Keeps the resource's pixel size instead of scaling it to the screen density.
        opt.inScaled = false;
        Bitmap squareBmp = BitmapFactory.decodeResource(cntx.getResources(), id, opt);

        Bitmap b = createRoundBitmap(squareBmp);

        if (squareBmp != null) {
            squareBmp.recycle();
        }

        return b;
    }

    /**
     * Consumes its argument: the source bitmap is recycled and must not be used afterwards. Null
     * input returns null.
     */
    public static Bitmap createRoundBitmap(Bitmap squareBmp) {
        if (squareBmp == null) {
            return null;
        }

        int width = squareBmp.getWidth();
        int height = squareBmp.getHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setDensity(squareBmp.getDensity());
        b.eraseColor(Color.TRANSPARENT);

        // Rounded bitmap
        Canvas canvas = new Canvas(b);
        Path path = new Path();
        // Corner radii of half the width and height turn the rectangle into an ellipse; a 96x96
        // bitmap gets radius 48, a full circle.
        path.addRoundRect(new RectF(0.0f, 0.0f,  width - 0.0f,  height - 0.0f), width / 2, height / 2, Path.Direction.CW);
        canvas.clipPath(path);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(squareBmp, 0.0f, 0.0f,  paint);

        squareBmp.recycle();

        return b;
    }
}
