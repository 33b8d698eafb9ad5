/*
 * Builds a header bar with a custom background, a back ImageButton, a title TextView and an
 * invisible tap strip. The background is a solid header colour with a short gradient band along
 * its bottom edge. The button, the title and the strip each call backAction, which forwards to the
 * optional HeaderInterface. The constructor creates and measures the children but leaves their
 * margins at zero. updateView must then run to place the title to the right of the button, centre
 * it vertically and widen the strip to reach the end of the title.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;

public class HeaderFrameLayout extends FrameLayout{
    private ImageButton backButton;
    public TextView title;
    private FrameLayout backHitLayout;

    public LayoutParams titleLayoutParam;
    private LayoutParams backButtonLayoutParam;
    /**
     * May be null, in which case taps on the header do nothing.
     */
    private HeaderInterface gcallback;
    private Typeface robotoMedium;
    private LayoutParams paramsBackHit;
    /**
     * Height in pixels of the gradient band at the bottom of the header, set to 3 dp in the
     * constructor.
     */
    private int fadeHeight=0;

    public interface HeaderInterface {
        void backButtonTapped();
    }

    private void backAction() {
        if (gcallback != null) {
            gcallback.backButtonTapped();
        }
    }

    /**
     * If titleText is empty or null, the capitalisation below throws, the stack trace is printed
     * and the text is used as given.
     */
    public HeaderFrameLayout(Context context,String titleText, HeaderInterface callback) {
        super(context);
        fadeHeight=px(3);
        gcallback=callback;
        try {
            // Upper-cases only the first character, so "settings" becomes "Settings".
            titleText=(titleText.substring(0, 1).toUpperCase() + titleText.substring(1));
        }catch (Exception e){
            e.printStackTrace();
        }

        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        final Drawable drawable = new Drawable() {

            @Override
            public void draw(Canvas canvas) {
                // Solid header colour down to fadeHeight above the clip bottom, then a gradient
                // band below it.
                Rect rect = canvas.getClipBounds();
                // For example, at density 2.0 fadeHeight is 6 px, so a clip 100 px tall gets solid
                // fill over rows 0 to 94.
                Rect firstRect = new Rect(0, 0,
                        rect.right-0,
                        rect.bottom-fadeHeight
                );

                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Constants.HEADER_COLOR);

                canvas.drawRect(firstRect,p);

                //draw fade
                int radius = Constants.HEADER_HEIGHT-fadeHeight;

                // The gradient runs in fixed coordinates from HEADER_HEIGHT - fadeHeight to
                // HEADER_HEIGHT, not from the clip bounds. It fades from HEADER_COLOR_TOP_LIN_GRAD
                // to colour 0, which is fully transparent. CLAMP holds the end colours outside
                // that range.
                p.setShader(new LinearGradient(
                        0,
                        radius,
                        0,
                        Constants.HEADER_HEIGHT,
                        Constants.HEADER_COLOR_TOP_LIN_GRAD,
                        0,
                        Shader.TileMode.CLAMP));

                // The band runs from HEADER_HEIGHT - fadeHeight down to the clip bottom. When the
                // view is exactly HEADER_HEIGHT tall, it meets the solid rectangle with no gap or
                // overlap.
                canvas.drawRect(new Rect(0,radius+0,rect.right,rect.bottom),p);
            }

            // setAlpha and setColorFilter discard their arguments, so alpha or tint applied to
            // this background has no effect.
            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            setBackground(drawable);
        }else{
            setBackgroundDrawable(drawable);
        }

        //back button
        backButton=new ImageButton(context);
        backButtonLayoutParam=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Vertical padding is 16/19 dp on phones and 20/16 dp on tablets, which sets the button's
        // measured height and so its hit area.
        backButton.setPadding(px(0), px(16), px(0), px(19));
        if (MainActivity.isTablet){
            backButton.setPadding(px(0), px(20), px(0), px(16));
        }

        // Lollipop and later use the vector icon centred unscaled, and older versions use the
        // raster icon shrunk to fit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setImageResource(R.drawable.back_button_vector);
            backButton.setScaleType(ImageButton.ScaleType.CENTER);
            backButton.setAlpha(1f);
        } else {
            if (MainActivity.isTablet){
                backButton.setImageResource(R.drawable.icon_back);
            }else{
                backButton.setImageResource(R.drawable.icon_back);
            }



            backButton.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
            backButton.setAlpha(1f);
        }

        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        addView(backButton, backButtonLayoutParam);

        title=new TextView(context);
        titleLayoutParam= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Text size in dp: 20 on phones, 24 on tablets.
        int px20=20;
        if (MainActivity.isTablet){
            px20=24;
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px20);
        title.setTextColor(Color.BLACK);
        title.setAlpha(0.87f);
        title.setText(titleText);
        title.setTypeface(robotoMedium);
        // measure(0,0) passes UNSPECIFIED specs, so the measured size is the text's natural size in
        // the title's font. updateView reads it to centre the title and size the tap strip.
        title.measure(0,0);
        addView(title, titleLayoutParam);
        // Tapping the title text also goes back, the same as the button.
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });

        // The strip spans the full header height so taps beside the button and title also go back,
        // and updateView sets its width.
        paramsBackHit=new LayoutParams(backButtonLayoutParam.width+titleLayoutParam.width, Constants.HEADER_HEIGHT);

        backHitLayout=new FrameLayout(context);
        paramsBackHit.leftMargin=0;
        paramsBackHit.topMargin =0;

        // Added last, so it sits above the button and title and takes taps in its area, and since
        // all three call backAction the result is the same.
        addView(backHitLayout, paramsBackHit);
        backHitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }
    /**
     * Must run after construction because it reads the title size measured there. For example, at
     * density 2.0 with a 48 px button, the title leftMargin is 26 + 48 + 30 = 104. With
     * HEADER_HEIGHT 112 and a 40 px title, topMargin is 56 - 20 - 4 = 32, and the strip width is
     * the title width + 104.
     */
    public void updateView(){

        int px1press=px(8);
        int px1press2=px(12);
        int px2press=px(24);
        if (!MainActivity.isTablet){
            px1press=px(5);
            px1press2=px(10);
            px2press=px(15);
        }

        if (!MainActivity.isTablet){
            int or=getResources().getConfiguration().orientation;
        }

        backButtonLayoutParam.leftMargin=px(13);
        // Measuring with UNSPECIFIED specs gives the button's natural width, including its
        // padding.
        backButton.measure(0,0);
        titleLayoutParam.leftMargin=backButtonLayoutParam.leftMargin+backButton.getMeasuredWidth()+px(15);
        // Centres the title in HEADER_HEIGHT, then lifts it by 2 dp.
        titleLayoutParam.topMargin=Constants.HEADER_HEIGHT/2-title.getMeasuredHeight()/2-px(2);

        int leftMargin = titleLayoutParam.leftMargin;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftMargin = titleLayoutParam.leftMargin;
        }else{
            if (MainActivity.isTablet) {
                leftMargin = titleLayoutParam.leftMargin;
            }
        }
        // The strip starts at x = 0, so this width covers everything from the left edge to the end
        // of the title.
        paramsBackHit.width=title.getMeasuredWidth()+titleLayoutParam.leftMargin;
    }

    /**
     * Converts dp to whole pixels by rounding, so 3 dp at density 2.0 gives 6.
     */
    public int px(float dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
