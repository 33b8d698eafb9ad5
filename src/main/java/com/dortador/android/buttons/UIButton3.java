/*
 * Draws a custom push button whose background is a five-frame AnimationDrawable built from
 * nine-patch images, with a centered TextView on top and, depending on the button type, a send
 * icon or a bitmap with a faint ring. updateButtonToImgResId builds the frames and installs them,
 * so it must run before anything touches drawableAnimationEnabled, which is why the constructor
 * calls it first. Each frame's draw reads the button's layout params, measures the text and
 * rewrites the params' height, so the button's height follows its text. Pressing steps through the
 * frames while growing the top padding, driven by the touch listener or by callers through
 * animateButtonToState, whose recorded state in _enabledDurAnim keeps a state from being animated
 * twice.
 */
package com.dortador.android.buttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;
import com.utils.BitmapUtils;

public class UIButton3 extends FrameLayout {
    private Paint mPiePaint;
    /**
     * Size last given in dp to setTextSize or setTextSizeForce; FILTER frames convert it with px()
     * to size the paint that measures the text.
     */
    public float fontSize = 0;
    /**
     * Cached by recalculateTextOnly; the frame drawing uses its own local of the same name
     * instead.
     */
    public int textHeight = 0;
    /**
     * Set to the bitmap side length whenever a FILTER frame draws.
     */
    public int imageHeight = 0;
    private int horPadding = 0;
    private int verPadding = 0;
    private int shadowoofset = Constants.SHADOW_OFFSET_BOTTOM+Constants.BORD_OFFSET;
    /**
     * Milliseconds per frame, both in the AnimationDrawable and in the animators, which each run
     * halfSizeOfFrames * animdur = 50 ms.
     */
    private int animdur = 10;
    /**
     * Number of press frames; names are built as "_0" plus the frame number, so only 1 to 9 give
     * names like btn_2_05.
     */
    private int halfSizeOfFrames = 5;
    /**
     * Read when frames are rebuilt to dim SEND buttons; changed only through setEnabled.
     */
    private boolean _enabled = true;

    private Typeface robotoMedium;
    private ImageView imageView, imageCircleView, imageViewFlag;
    private FrameLayout.LayoutParams textL;
    /**
     * One nine-patch per frame, refilled on every rebuild; frames look up their entry by index
     * each time they draw.
     */
    private  NinePatchDrawable[] ninePatchDrawables;
    public TextView textView;
    private Context context;
    /**
     * Background whose frames the animators select by hand; recreated by every
     * updateButtonToImgResId call.
     */
    private AnimationDrawable drawableAnimationEnabled;

    /**
     * Chooses the frame set, whether a SEND icon exists and whether the FILTER bitmap is drawn.
     */
    private int buttonType;
    /**
     * -1 means no state recorded, 0 released, 1 pressed; animateButtonToState skips a request
     * matching it, and unlockAnimation sets it back to -1.
     */
    private int _enabledDurAnim = -1;
    public UIButton3(Context context, int buttonType) {
        super(context);
        this.context = context;

        this.robotoMedium =  Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        ninePatchDrawables = new NinePatchDrawable[halfSizeOfFrames];
        this.buttonType = buttonType;


        // Runs first because it creates drawableAnimationEnabled, used just below; textView and
        // imageView are still null here, so the frames capture empty text and no alpha is set.
        updateButtonToImgResId(context.getResources().getIdentifier(Constants.allCountriesFileName , "drawable", context.getApplicationContext().getPackageName()));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(this.robotoMedium);
        // Full width and height from the text; the frame drawing sizes the button around this
        // measured height.
        textL =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(textView, textL);


        // One-shot stops the drawable from looping if it is started; the animators pick frames
        // directly anyway.
        drawableAnimationEnabled.setOneShot(true);




        if(buttonType == Constants.ButtonType.SEND)
        {

            imageView = new ImageView(context);
            imageView.setPadding(0,0,0,0);

            if(MainActivity.isTablet) {
                imageView.setImageResource(R.drawable.icon_send_tab);
            }
            else
            {
                imageView.setImageResource(R.drawable.icon_send);
            }

            // Tablets get a 36x30 dp icon, phones 24x20 dp; frame drawing later overwrites width,
            // height and margins with a square sized from the button height.
            FrameLayout.LayoutParams imageParam = MainActivity.isTablet?   new FrameLayout.LayoutParams(px(36), px(30)) : new FrameLayout.LayoutParams(px(24), px(20));
            addView(imageView, imageParam);


        }


        // Only drives the press look; it returns false so the view's own click handling still gets
        // every event.
        this.setOnTouchListener(new OnTouchListener() {
            // Whether the finger was inside the press-time bounds at the last MOVE.
            private boolean isIns = true;
            private  Rect rect;
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                try{
                    Log.e("logapp1","setOnTouchListener = " +  event.getAction());
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    // Bounds in parent coordinates; later checks add getLeft/getTop to the event's
                    // view-local x and y to compare in the same space.
                    rect = new Rect(v.getLeft(), v.getTop(),
                            v.getRight(), v.getBottom());


                    animateButtonToState(true, new animationCallback() {
                        @Override
                        public void animationEnd() {


                        }
                    });


                }

                if(event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    if(!rect.contains(v.getLeft()+(int)event.getX(),v.getTop()+(int)event.getY())){
                        isIns = false;
                    }else{
                        isIns = true;
                    }
                }

                // A cancelled gesture (a parent took the touch) gets no UP or click, so it releases.
                if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    animateButtonToState(false, new animationCallback() {
                        @Override
                        public void animationEnd() {
                        }
                    });
                }

                // Release happens here only when the finger lifts outside the bounds after moving
                // out; a lift inside does not release here, so the pressed frame stays until
                // another call releases it.
                if(event.getAction() == MotionEvent.ACTION_UP && !rect.contains(
                        v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    if (!isIns) {

                        animateButtonToState(false, new animationCallback() {
                            @Override
                            public void animationEnd() {
                            }
                        });

                    }
                }

                    return false;
                }
                catch (Exception ignored)
                {
                    // The exception is printed and the event is still left unconsumed.
                    ignored.printStackTrace();
                }

                return false;
            }

        });

    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    /**
     * Shows the unpressed frame without touching padding or the recorded press state.
     */
    public void resetAnimation()
    {
        drawableAnimationEnabled.selectDrawable(0);
        Log.w("logapp1","resetAnimation");
    }
    /**
     * Forgets the recorded state so the next animateButtonToState call animates whichever state is
     * asked for.
     */
    public void unlockAnimation()
    {
        this._enabledDurAnim = -1;

    }

    public  void setShadowLayer(int radius, int dx, int dy, int shadowColor)
    {  Log.w("logapp1","setShadowLayer");
        if(this.textView!=null)
        {
            this.textView.setShadowLayer(radius,dx,dy,shadowColor);
        }
    }

    public void setTypeface(Typeface typeface)
    {
        if(textView!=null) {
            this.textView.setTypeface(typeface);
        }
    }

    /**
     * The value is applied in dp units and stored in fontSize for FILTER frames.
     */
    public void setTextSizeForce(float sp){
        if(this.textView!=null){

            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
            this.fontSize = sp;
           this.textView.requestLayout();
         }
    }
    /**
     * Same as setTextSizeForce; the return value is always 0.
     */
    public float setTextSize(float sp){
        if(this.textView!=null){

            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
            this.fontSize = sp;
            this.textView.requestLayout();
        }
        return 0;
    }
    /**
     * Also stores the two paddings; text size handling matches setTextSize(float) and it returns
     * 0.
     */
    public  float setTextSize(float sp, int horPadding, int verPadding){
        if(this.textView!=null){
            this.horPadding = horPadding;
            this.verPadding = verPadding;
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
            this.fontSize = sp;
            this.textView.requestLayout();
        }
        return 0;
    }

    /**
     * Measures the text at exactly w pixels wide with an unspecified height (spec 0), caches and
     * returns that height; returns 0 when there is no textView.
     */
    public int recalculateTextOnly(int w){
        if(this.textView!=null){

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
            this.textView.measure(widthMeasureSpec, 0);

            this.textHeight = this.textView.getMeasuredHeight();
            return  this.textHeight;

        }
        return 0;
    }

    public int getTextHeight()
    {
        // Spec 0 leaves both dimensions unspecified, so the height is for the text at its natural
        // width, not the button width.
        textView.measure(0,0); //must call measure!
        return textView.getMeasuredHeight();
    }


    /**
     * Passes the unit through but leaves fontSize unchanged, so FILTER frames keep measuring with
     * the older size.
     */
    public void setTextSize(int type, float sp) {
        if(this.textView!=null){

            this.textView.setTextSize(type, sp);
        }
    }

    public void setTextColor(int color){
        if(this.textView!=null){

            this.textView.setTextColor(color);
        }
    }

    /**
     * text is a string resource id.
     */
    public void setText(int text){
        if(this.textView!=null){
            this.textView.setText(text);
        }
    }

    public void setText(String text){
        if(this.textView!=null){
            this.textView.setText(text);
        }
    }

    /**
     * Rebuilds every frame and installs them as the background; resId is the bitmap FILTER frames
     * draw, 0 for none. The current text is captured now, so FILTER placement follows later
     * setText calls only after another rebuild.
     */
    public void updateButtonToImgResId(int resId)
    {

        drawableAnimationEnabled = new AnimationDrawable();
        final int currOrient =  this.context.getResources().getConfiguration().orientation;
        // STOP takes the set-1 frames; every other type takes set 2.
        int shadowType = 2;

        if(buttonType == Constants.ButtonType.START){
        }
        else if(buttonType == Constants.ButtonType.STOP){
            shadowType = 1;
        }

        if(imageView!=null){

            // Only SEND buttons have imageView, so only they drop to half alpha when disabled.
            setAlpha(_enabled ?  1f : 0.5f );

        }

        for(int i=0; i < halfSizeOfFrames; i++)
        {
            // Builds names such as btn_2_01 through btn_2_05; each must resolve to a nine-patch or
            // the cast fails.
            String frameBasename = "btn_"+shadowType+"_0"+ (i+1);
            NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) ContextCompat.getDrawable(this.context,this.context.getResources().getIdentifier(frameBasename , "drawable", this.context.getApplicationContext().getPackageName()));
            ninePatchDrawables[i] = ninePatchDrawable;
        }


        final int shadowOffset = px(2);


        // Label snapshot for FILTER text measuring; empty during construction because textView
        // does not exist yet.
        String txt = "";
        if(textView != null) {
            txt = textView.getText().toString();
        }

        for(int i=0; i < halfSizeOfFrames; i++)
        {
            final int count = i;
            final String font = txt;
            // Each frame paints its nine-patch and, per type, positions the icon or draws the
            // bitmap; count picks the nine-patch and how far the FILTER bitmap shifts.
            Drawable frameDrawable = new Drawable() {

                @Override
                public void draw(Canvas canvas) {
                    // Width and height must be pixel values; MATCH_PARENT or WRAP_CONTENT are
                    // negative and would give negative bounds and a bad measure spec.
                    FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) getLayoutParams();

                    mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPiePaint.setStyle(Paint.Style.FILL);
                    mPiePaint.setColor(Color.BLACK);

                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(currentParams.width, View.MeasureSpec.EXACTLY);
                    textView.measure(widthMeasureSpec, 0);

                    // px(3) adds room below the text; 40 px of text at density 2 gives 46.
                    int textHeight = textView.getMeasuredHeight() + px(3);



                    // The nine-patch uses the height from before the update below.
                    Rect bounds = new Rect(0, 0, currentParams.width , currentParams.height );

                    // Rewritten during draw without a layout request, so the new height takes
                    // effect at a later layout pass.
                    currentParams.height =  textHeight;

                    NinePatchDrawable ninePatchDrawable =  ninePatchDrawables[count];
                    ninePatchDrawable.setBounds(bounds);

                    ninePatchDrawable.draw(canvas);


                    if(imageView !=null) {
                        // The icon is a square 1/1.6 of the height left after the border offset,
                        // centered horizontally and lifted by half that offset; width 200 and imgS
                        // 25 give leftMargin 87.
                        int imgS = (int) ((currentParams.height - Constants.BORD_OFFSET_BUTTON) / 1.6f);
                        int imgLeft = (currentParams.width - imgS) / 2;
                        int imgTop = (currentParams.height - imgS)/2 - Constants.BORD_OFFSET_BUTTON/2;

                        // Margins change in place with no layout request, so they apply on the
                        // next layout.
                        FrameLayout.LayoutParams currentParamsImage = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        currentParamsImage.width  = imgS;
                        currentParamsImage.height  = imgS;
                        currentParamsImage.leftMargin = imgLeft;
                        currentParamsImage.topMargin = imgTop;

                    }


                    // FILTER buttons draw the resId bitmap to the right of the centered text, with
                    // a faint ring around it.
                    if(buttonType == Constants.ButtonType.FILTER){
                        mPiePaint.reset();
                        mPiePaint.setStyle(Paint.Style.FILL);
                        mPiePaint.setAntiAlias(true);

                        mPiePaint.setTypeface(robotoMedium);
                        // Matches the paint to the TextView's size so measureText gives the text's
                        // on-screen width.
                        mPiePaint.setTextSize(px(fontSize));

                        mPiePaint.setLinearText(true);
                        Rect bounds2 = new Rect();
                        float textOffset = 0;
                        if(font!=null){

                            mPiePaint.getTextBounds(font, 0, font.length(), bounds2); // using custom compute text with & height
                            textOffset = mPiePaint.measureText(font);
                        }

                        int imgS  = Constants.AVATAR_WIDTH2;

                        imageHeight = imgS;

                        // Moves right from center by half the text width plus 4 dp, just past the
                        // end of centered text; width 300, imgS 40, text 100 px, density 2: 130 +
                        // 50 + 8 = 188.
                        int imgLeft = (int) ((currentParams.width - imgS)/2 + textOffset/2.0f + px(4));
                        // Adding count moves the image down one pixel per frame, so it sinks with
                        // the press.
                        int imgTop = (currentParams.height - imgS)/2+count;


                        mPiePaint.setColor(Color.BLACK);
                        mPiePaint.setStrokeWidth(1);
                        mPiePaint.setAlpha(255);
                        if(imgS>0) {
                            try
                            {
                                if(resId!=0)
                                {
                                    // Decoded and scaled on every draw of every frame, then drawn
                                    // SHADOW_OFFSET_BOTTOM above imgTop.
                                    Bitmap image = BitmapFactory.decodeResource(getResources(), resId);
                                    image = BitmapUtils.scaleBitmap(image, imgS, imgS);
                                    canvas.drawBitmap(image, imgLeft, imgTop - Constants.SHADOW_OFFSET_BOTTOM, mPiePaint);

                                }

                            }
                            catch ( Exception e)
                            {}


                        }

                        // Alpha 38 of 255 makes the ring about 15% opaque; it is drawn around the
                        // bitmap center even when resId is 0.
                        mPiePaint.setAlpha(38);
                        mPiePaint.setStyle(Paint.Style.STROKE);
                        int x =  imgLeft + imgS/2;
                        int y =  imgTop + imgS/2 - Constants.SHADOW_OFFSET_BOTTOM;
                        canvas.drawCircle(x,y,imgS/2-px(1), mPiePaint);

                    }

                }

                // Alpha and color filters passed to a frame are ignored.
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
            // Each frame lasts animdur ms if the drawable is played, but the animators normally
            // select frames themselves.
            this.drawableAnimationEnabled.addFrame(frameDrawable,this.animdur);
        }


        // setBackground exists only from API 16; older versions use the older setter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(this.drawableAnimationEnabled);
        } else {
            setBackgroundDrawable(this.drawableAnimationEnabled);
        }


    }



    /**
     * Called when an animation finishes, or at once when there is nothing to animate.
     */
    public interface animationCallback{
        void animationEnd();
    }
    /**
     * Plays a full press then release, 50 ms each way, then calls back; if the button is recorded
     * as pressed it only releases. It leaves _enabledDurAnim unchanged, so a later
     * animateButtonToState still sees the earlier state.
     */
    public void animateButtonToStateWithReverse(final animationCallback callback){

        Log.e("logapp1", " -- - " +String.valueOf(getPaddingBottom()));
        if(_enabledDurAnim==1){
            animateButtonToState(false, new animationCallback() {
                @Override
                public void animationEnd() {
                    callback.animationEnd();
                }
            });
            return;
        }

        // Left, right and bottom padding are captured now and held; only the top changes.
        final int leftp = getPaddingLeft();
        int topp = getPaddingTop()  ;
        final int rightp = getPaddingRight();
        final int  bottomp = getPaddingBottom();

        // Release animation, started once the press animation below has finished
        final ValueAnimator valueAnimatorR = ValueAnimator.ofInt(halfSizeOfFrames-1, 0);
        valueAnimatorR.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val2 = (int) valueAnimator.getAnimatedValue();
                // Top padding here is px(val2)+val2, deeper than animateButtonToState's px(val2):
                // at frame 4 and density 2 it is 8 + 4 = 12 px versus 8.
                setPadding(leftp, px(val2)+val2, rightp, bottomp );

                int frame = (int) valueAnimatorR.getAnimatedValue();
                drawableAnimationEnabled.selectDrawable(frame);
                Log.e("logapp1", " -----------  " + (bottomp + px(halfSizeOfFrames - 1) - px((int) valueAnimator.getAnimatedValue())));

            }
        });
        valueAnimatorR.setDuration(halfSizeOfFrames * this.animdur);
        valueAnimatorR.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callback.animationEnd();
            }
        });

        ValueAnimator valueAnimator2 = ValueAnimator.ofInt(0, halfSizeOfFrames-1);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val2 = (int)valueAnimator.getAnimatedValue();
                setPadding(leftp, px(val2)+val2,  rightp,  bottomp);

                int frame = (int) valueAnimator.getAnimatedValue();
                Log.e("logapp1"," -----------  " +  (bottomp + px(halfSizeOfFrames-1) - px((int)valueAnimator.getAnimatedValue())) );

                drawableAnimationEnabled.selectDrawable(frame);

            }
        });
        valueAnimator2.setDuration(halfSizeOfFrames * animdur);
        valueAnimator2.start();
        // The release animator starts only here, after the press has run to its end.
        valueAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);


                valueAnimatorR.start();


            }
        });

    }

    /**
     * Animates to pressed (true) or released (false) unless that state is already recorded, in
     * which case the callback runs at once. The state is recorded before animating, so a repeat
     * request during the animation is skipped.
     */
    public void animateButtonToState(boolean state, final animationCallback callback){

        final int leftp = getPaddingLeft();
        final int bottomp = getPaddingBottom();
        int topp = getPaddingTop()  ;
        final int rightp = getPaddingRight();

        if(_enabledDurAnim==(state?1:0)){
            callback.animationEnd();
            return;
        }
        _enabledDurAnim = (state?1:0);
        Log.w("logapp1","--------- animateButtonToState");

        // Only logs; a running drawable is not stopped.
        if (drawableAnimationEnabled.isRunning()) {
            Log.d("logapp1","drawableAnimationEnabled.isRunning()");
        }

        if(state) {

            ValueAnimator valueAnimator2 = ValueAnimator.ofInt(0, halfSizeOfFrames-1);
            valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val2 = (int)valueAnimator.getAnimatedValue();
                    // Top padding grows from 0 to px(4), pushing the children down; at density 3
                    // it ends at 12 px.
                    setPadding(leftp, px(val2),  rightp,  bottomp);
                    int frame = (int) valueAnimator.getAnimatedValue();
                    drawableAnimationEnabled.selectDrawable(frame);

                }
            });
            valueAnimator2.setDuration(halfSizeOfFrames * this.animdur);
            valueAnimator2.start();
            valueAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callback.animationEnd();

                }
            });
        }
        else{
            // Release runs frames 4 down to 0 and ends with top padding 0, overwriting any top
            // padding set elsewhere.
            ValueAnimator valueAnimator2 = ValueAnimator.ofInt(halfSizeOfFrames-1, 0);
            valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val2 = (int)valueAnimator.getAnimatedValue();
                    setPadding(leftp, px(val2),  rightp,  bottomp);
                    int frame = (int) valueAnimator.getAnimatedValue();
                    drawableAnimationEnabled.selectDrawable(frame);
                }
            });
            valueAnimator2.setDuration(halfSizeOfFrames * this.animdur);
            valueAnimator2.start();
            valueAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callback.animationEnd();

                }
            });

        }




    }
    /**
     * Converts dp to pixels with rounding; 2.5 dp at density 1.5 is 3.75, rounded to 4.
     */
    private int px(float dp)
    {
        return  Math.round(dp*getResources().getDisplayMetrics().density);
    }

    /**
     * Acts only on a change; other types just pass the flag on with no change to their look.
     */
    @Override
    public void setEnabled(boolean enabled) {

        if(_enabled!= enabled) {
            _enabled = enabled;

            if(buttonType == Constants.ButtonType.SEND)
            {
                // SEND rebuilds its frames so the new alpha applies. resId 0 means no bitmap.
                updateButtonToImgResId(0);

            }


            super.setEnabled(enabled);

        }
    }


}
