package com.dortador.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows its text as a transparent cut-out in an opaque dark gray layer, so whatever lies behind
 * the view shows through the letters.
 */
public class MaskTextView extends TextView {
    private Paint mTextPaint;
    private Bitmap mBitmapToDraw;

    public MaskTextView(Context context) {
        super(context);

        setup();
    }

    public MaskTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public MaskTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is copied once here, so later changes to the text size do not reach
        // mTextPaint.
        mTextPaint.setTextSize(getTextSize());

        // CLEAR punches the text out of the filled bitmap
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is sized to the view on the first draw and kept until the view's size changes.
        // createBitmap throws on a zero width or height, so the first draw must come after layout.
        if (mBitmapToDraw == null || mBitmapToDraw.getWidth() != getWidth() || mBitmapToDraw.getHeight() != getHeight()) {
            mBitmapToDraw = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (mBitmapToDraw != null) {
            Canvas localCanvas = new Canvas(mBitmapToDraw);

            // Refilling the layer opaque every frame restores the pixels cleared by the previous
            // frame before the text is punched out again.
            localCanvas.drawColor(Color.argb(255, 50, 50, 50));
            // The baseline sits at a fixed 50,80 pixels from the top-left, whatever the gravity or
            // padding.
            localCanvas.drawText(getText().toString(), 50, 80, mTextPaint);
        }

        if (mBitmapToDraw != null) {
            canvas.drawBitmap(mBitmapToDraw, 0, 0, null);
        }
        else {
            super.onDraw(canvas);
        }
    }
}
