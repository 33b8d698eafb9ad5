package com.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class BitmapUtils {

    /**
     * Scales the whole bitmap to exactly width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Crops the centre of the bitmap to the target's aspect ratio, then scales it, so a camera
     * frame keeps its proportions.
     */
    public static Bitmap cropAndScaleBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = Math.min(w, h * width / height);
        int cropH = Math.min(h, w * height / width);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        return scaleBitmap(cropped, width, height);
    }

    /**
     * Draws the view into a new bitmap of the rect's size, the rect's top-left at the origin.
     */
    public static Bitmap getBitmapFromView(View view, Rect rect) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        view.draw(canvas);
        return bitmap;
    }
}
