package com.dortador.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.utils.BitmapUtils;

/**
 * Draws the part of originalView inside rectToReplicate at this view's top-left. The copy is
 * opaque at the bottom and fades to transparent at the top.
 */
public class UIReplicator extends View {
    public Rect rectToReplicate;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View originalView;
    private PorterDuffXfermode porterDuffXfermode;
    private Bitmap bitmap;
    private LinearGradient shader;
    private int GRADIENT_WIDTH;
    private int GRADIENT_HEIGHT;
    private Shader shaderA;
    private Shader shaderB;
    private ComposeShader composeShader;
    /**
     * Nothing is drawn until show(true) is called.
     */
    private Boolean needToRender = false;

    public UIReplicator(Context context) {
        super(context);
    }

    public UIReplicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIReplicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The visibility and the render flag change together. INVISIBLE keeps the layout space.
     */
    public void show(Boolean show) {
        needToRender = show;
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOriginalView(View view) {
        this.originalView = view;
        view.getWidth();
        view.getHeight();
        this.porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Drawn in software, so the draw calls run at once and the capture can be recycled after
        // them; a hardware-accelerated canvas only records them and renders the bitmap later.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All three must be set first. rectToReplicate is a public field and is assigned directly.
        if (originalView == null || !needToRender || rectToReplicate == null) return;

        paint.reset();
        // A new capture is taken on every draw, so the copy follows the original's current
        // content. It is recycled at the end of the same draw, once the software layer has drawn it.
        bitmap = BitmapUtils.getBitmapFromView(originalView, rectToReplicate);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // copy of the original view, faded out from bottom to top
        shaderB = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Alpha runs from 255 at y = bitmapHeight to 0 at y = 0. With SRC_IN the bitmap keeps its
        // colors and takes the gradient's alpha, so the halfway row is about half transparent.
        shaderA = new LinearGradient(0, bitmapHeight, 0, 0, 0xff000000, 0x00000000, Shader.TileMode.CLAMP);
        composeShader = new ComposeShader(shaderA, shaderB, PorterDuff.Mode.SRC_IN);
        paint.setShader(composeShader);
        // The copy is drawn at the captured size and is not scaled to this view.
        canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);

        shaderA = null;
        shaderB = null;
        composeShader = null;
        bitmap.recycle();
        bitmap = null;

    }
}
