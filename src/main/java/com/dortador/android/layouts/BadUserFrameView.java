/*
 * Shows a modal card over a dimmed full-screen backdrop, holding two square images, two small
 * smile icons, two text labels and an OK button that stays locked until a countdown ends. The
 * constructor converts the wait to milliseconds, reads the screen size, builds the backdrop and
 * card in createMainWindow, then createUI adds the children, starts the countdown and runs a first
 * layout pass. updateView sizes and places every child from the screen size and orientation by
 * changing the shared LayoutParams objects, so it relies on createUI having created them. A click
 * on the unlocked button plays its press animation and calls the callback's okClick.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;
import com.dortador.android.buttons.UIButton;

public class BadUserFrameView extends BasePopupView {

    /************* Callback *************/
    public static interface BadUserFrameInteface {
        /**
         * Called from the OK button's click listener, right after the press animation starts.
         */
        public void okClick();
    }
    /*************************************/

    private BadUserFrameInteface callback;

    /**
     * Base height in dp for the two images in createUI, doubled there to 100dp before updateView
     * replaces it.
     */
    private static final int MARGIN = 50;

    /**
     * Countdown length in milliseconds: the constructor multiplies the seconds by 1000 and
     * createUI adds one more second before starting the timer.
     */
    private int time = 0;

    private Context context;
    private AppCompatActivity act;
    /**
     * Created and started in createUI; resetCountdownTime cancels it.
     */
    CountDownTimer countDownTimer;

    /**
     * linLayout is the white card that holds all content; linLayoutBG is the black backdrop at 80%
     * alpha behind it.
     */
    private FrameLayout linLayout, linLayoutBG;
    private LinearLayout layout;
    private Typeface robotoMedium;
    private Typeface robotoRegular;
    private ImageView imageView, imageView2, smileGood, smileBad;
    private TextView banTitleLabel, banTitleLabel2;

    /**
     * updateView changes these objects in place; okButtonLayoutParams is also given to btnOkDis,
     * so the overlay always matches the button's size and position.
     */
    private FrameLayout.LayoutParams banTitleLabelLayoutParams, banTitleLabel2LayoutParams, okButtonLayoutParams;


    private UIButton okButton;
    private FrameLayout btnOkDis;


    /**
     * Screen size in pixels, read by resetVisualconfig at construction and again on each
     * updateView so a rotation is picked up.
     */
    private int width, height;

    /**
     * act must be assigned before resetVisualconfig reads the display through it, and
     * createMainWindow must run before createUI because createUI adds its views to linLayout.
     */
    public BadUserFrameView(final AppCompatActivity act, Context context, Bitmap bm, BadUserFrameInteface callback, int time) {
        super(context);
        this.time = time*1000;
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.callback = callback;
        layout = new LinearLayout(context);
        this.act = act;
        this.context = context;

        resetVisualconfig();

        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.uthere);

        imageView2 = new ImageView(context);
        // With a null bitmap imageView2 keeps no image but is still sized and placed like the
        // other image.
        if (bm != null)
            imageView2.setImageBitmap(bm);

        createMainWindow();
        createUI();
    }

    // Stops the countdown and unlocks the OK button immediately
    public void resetCountdownTime(){
        // cancel alone would leave the button disabled, so onFinish is called directly to run the
        // unlock steps at once.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    private void resetVisualconfig() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics come from the activity's window manager, so they describe the current display
        // orientation.
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    @Override
    public int px(float dp) {
        // Rounds dp times density, e.g. density 2.0 gives px(8) = 16 and px(7) = 14.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void updateView(int orientation, boolean update) {
        // margin_16 is really 24dp on tablets and 15dp on phones; it sets the image top margins
        // and the space reserved at the card's bottom.
        Log.d("logapp", "update from ban info view");
        resetVisualconfig();
        int singleMargin_8 = px(8);
        int singleMargin_16 = px(16);
        int margin_16 = px(24);
        if (!MainActivity.isTablet) {
            margin_16 = px(15);
        }

        // Landscape: margin = width/8 + 7dp and each image cell = (width − 2·margin)/3.486.
        // Example width 1920, density 2: margin 254, cell ≈ 405, card width (int)(810.1 + 96) =
        // 906, card left margin 960 − 453 = 507.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int margin = width / 8 + px(7);
            int sizeStaticCell = width - margin * 2;
            int marginImgTop = (int) (margin * 0.13688);
            int marginAllViewEnd = px(16);
            if (MainActivity.isTablet) {
                marginAllViewEnd = px(24);
            }
            int widthX6 = px(8);

            banTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banTitleLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            LayoutParams layoutMarginLP = (LayoutParams) linLayout.getLayoutParams();
            layoutMarginLP.setMargins(margin, margin_16, margin, margin_16);

            double cellSUthere = sizeStaticCell / 3.486;
            layoutMarginLP.width = (int) ((cellSUthere * 2) + 3 * singleMargin_16);
            // Replaces the left margin given by setMargins so the card is centered horizontally.
            layoutMarginLP.leftMargin = width / 2 - layoutMarginLP.width / 2;
            LayoutParams im2lp = (LayoutParams) imageView2.getLayoutParams();
            im2lp.width = (int) cellSUthere;
            im2lp.gravity = Gravity.CENTER_HORIZONTAL;
            im2lp.height = im2lp.width;
            im2lp.topMargin = margin_16;
            // Both images use CENTER_HORIZONTAL, and FrameLayout shifts a centered child by its
            // leftMargin minus rightMargin. imageView2 therefore moves left by half its width plus
            // 8dp and imageView moves right by the same amount, leaving a 16dp gap between them.
            im2lp.rightMargin = im2lp.width / 2 + widthX6;
            imageView2.requestLayout();
            LayoutParams im1lp = (LayoutParams) imageView.getLayoutParams();
            im1lp.gravity = Gravity.CENTER_HORIZONTAL;
            im1lp.width = im2lp.width;
            im1lp.height = im2lp.height;
            im1lp.leftMargin = im2lp.width / 2 + widthX6;
            linLayout.measure(0, 0);
            im1lp.topMargin = margin_16;
            imageView.requestLayout();
            imageView.measure(0, 0);
            smileGood.measure(0, 0);
            LayoutParams goodLP = (LayoutParams) smileGood.getLayoutParams();
            goodLP.gravity = Gravity.CENTER_HORIZONTAL;
            // Each smile is a square of 2·marginAllViewEnd whose top sits marginAllViewEnd above
            // the image bottom, so it straddles that edge; smileGood is shifted under the right
            // image and smileBad under the left one.
            goodLP.leftMargin = im1lp.width / 2 + marginAllViewEnd / 2;
            goodLP.topMargin = im1lp.topMargin + im1lp.height - marginAllViewEnd;
            goodLP.width = goodLP.height = (marginAllViewEnd * 2);
            LayoutParams badLP = (LayoutParams) smileBad.getLayoutParams();
            badLP.gravity = Gravity.CENTER_HORIZONTAL;
            badLP.rightMargin = marginAllViewEnd / 2 + im1lp.width / 2;

            badLP.topMargin = goodLP.topMargin;
            badLP.width = badLP.height = goodLP.width;
            int finalWidth = im1lp.width;
            // Widest the labels may be: both images plus marginAllViewEnd.
            int widthBannerTextView = im1lp.width * 2 + marginAllViewEnd;
            int widthBtn = (int) (layoutMarginLP.width / 1.3f);
            int wsw = View.MeasureSpec.makeMeasureSpec(widthBannerTextView,
                    View.MeasureSpec.EXACTLY);

            // measure(0, 0) is UNSPECIFIED, which gives each label its natural width; a label
            // wider than the limit is measured again at exactly that width so its text wraps.
            banTitleLabel.measure(0, 0);
            banTitleLabel2.measure(0, 0);
            if(banTitleLabel.getMeasuredWidth()>widthBannerTextView){
                banTitleLabel.measure(wsw, 0);
            }
            if(banTitleLabel2.getMeasuredWidth()>widthBannerTextView){
                banTitleLabel2.measure(wsw, 0);
            }
            // A label that wraps takes the full banner width, starting where the banner starts; a
            // single-line label keeps WRAP_CONTENT and is centered using half its measured width,
            // e.g. card 906 and label 300 give a left of 453 − 150 = 303.
            int startBanTextViewPoint = (layoutMarginLP.width - widthBannerTextView) / 2;
            int firstTextViewLeft = layoutMarginLP.width / 2 - banTitleLabel.getMeasuredWidth()/2;
            int secondTextViewLeft = layoutMarginLP.width / 2 - banTitleLabel2.getMeasuredWidth()/2;
            if(banTitleLabel.getLineCount()>1){
                banTitleLabelLayoutParams.width = widthBannerTextView;
                firstTextViewLeft = startBanTextViewPoint;
            }else{
                banTitleLabelLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            if(banTitleLabel2.getLineCount()>1){
                banTitleLabel2LayoutParams.width = widthBannerTextView;
                secondTextViewLeft = startBanTextViewPoint;
            }else{
                banTitleLabel2LayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            // The first label starts below the images plus marginImgTop (13.688% of margin) and
            // 7dp; the second starts below the first label's measured height plus marginImgTop and
            // 2dp.
            banTitleLabelLayoutParams.setMargins(firstTextViewLeft, im1lp.topMargin + im1lp.height + marginImgTop + px(7), 0, 0);
            banTitleLabel2LayoutParams.setMargins(secondTextViewLeft, marginImgTop + banTitleLabel.getMeasuredHeight() + banTitleLabelLayoutParams.topMargin + px(2), 0, 0);
            okButtonLayoutParams.width = widthBtn;
            // The button is card width / 1.3 wide and centered in the card.
            okButtonLayoutParams.leftMargin = layoutMarginLP.width / 2 - okButtonLayoutParams.width / 2;
            if (!MainActivity.isTablet) {
                okButtonLayoutParams.height = px(61);
            } else {
                okButtonLayoutParams.height = px(133);
            }
            // Sits 30dp below the second label, so it depends on that label having been measured
            // above.
            okButtonLayoutParams.topMargin = banTitleLabel2.getMeasuredHeight() + banTitleLabel2LayoutParams.topMargin + px(30);

            // Constants.SHADOW_OFFSET_BOTTOM is subtracted from the bottom margin.
            okButtonLayoutParams.bottomMargin = margin_16 - Constants.SHADOW_OFFSET_BOTTOM;
            // The card is measured again with all new params, then centered vertically; if it is
            // taller than the screen minus twice margin_16, it is pinned to the top and the button
            // gets bottom gravity.
            linLayout.measure(0, 0);
            layoutMarginLP.topMargin = (height - linLayout.getMeasuredHeight()) / 2;
            if (linLayout.getMeasuredHeight() >= (height - margin_16 * 2)) {
                layoutMarginLP.topMargin = 0;
                okButtonLayoutParams.gravity = Gravity.BOTTOM;
            }

            okButton.setTextSizeForce(16);
        } else {
            int widthX6 = px(8);
            int margin = width / 20;
            int sizeStaticCell = (width - margin * 2);

            int bottomMargin = width / 30;

            int topMargin = width / 24;

            int marginAllViewEnd = singleMargin_16;
            if (MainActivity.isTablet) {
                marginAllViewEnd = px(24);
            }
            banTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banTitleLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            LayoutParams layoutMarginLP = (LayoutParams) linLayout.getLayoutParams();
            layoutMarginLP.setMargins(margin, topMargin, margin, topMargin);
            double cellSUthere = sizeStaticCell / 2.465;
            layoutMarginLP.width = (int) ((cellSUthere * 2) + 3 * singleMargin_16);
            layoutMarginLP.leftMargin = width / 2 - layoutMarginLP.width / 2;
            LayoutParams im2lp = (LayoutParams) imageView2.getLayoutParams();
            im2lp.width = (int) cellSUthere;
            im2lp.gravity = Gravity.CENTER_HORIZONTAL;
            im2lp.height = im2lp.width;
            im2lp.topMargin = margin_16;
            im2lp.rightMargin = im2lp.width / 2 + widthX6;
            imageView2.requestLayout();
            LayoutParams im1lp = (LayoutParams) imageView.getLayoutParams();

            linLayout.measure(0, 0);
            int marginImgTop = margin_16;

            im1lp.width = im2lp.width;
            im1lp.gravity = Gravity.CENTER_HORIZONTAL;
            im1lp.height = im2lp.height;
            im1lp.topMargin = im2lp.topMargin;
            im1lp.leftMargin = im2lp.width / 2 + widthX6;
            imageView.requestLayout();
            imageView.measure(0, 0);

            smileGood.measure(0, 0);
            LayoutParams goodLP = (LayoutParams) smileGood.getLayoutParams();
            goodLP.gravity = Gravity.CENTER_HORIZONTAL;
            // In portrait the smiles are offset by a fixed 8dp instead of half of
            // marginAllViewEnd.
            goodLP.leftMargin = im1lp.width / 2 + singleMargin_8;
            goodLP.topMargin = im1lp.topMargin + im1lp.height - marginAllViewEnd;
            goodLP.width = goodLP.height = (marginAllViewEnd * 2);
            LayoutParams badLP = (LayoutParams) smileBad.getLayoutParams();
            badLP.gravity = Gravity.CENTER_HORIZONTAL;
            badLP.rightMargin = singleMargin_8 + im1lp.width / 2;


            badLP.topMargin = goodLP.topMargin;
            badLP.width = badLP.height = goodLP.width;
            // The button width leaves 2·margin on each side, matching the leftMargin set below,
            // e.g. 932 − 216 = 716 with 108 on each side.
            int widthBtn = (layoutMarginLP.width - margin * 4);
            int widthBannerTextView = im1lp.width * 2 + singleMargin_16;
            int wsw = View.MeasureSpec.makeMeasureSpec(widthBannerTextView,
                    View.MeasureSpec.EXACTLY);

            // Portrait puts an extra 18dp between the images and the first label.
            int topMarginTextView_1 = px(18);

            linLayout.measure(0, 0);
            banTitleLabel.measure(0, 0);
            banTitleLabel2.measure(0, 0);
            if(banTitleLabel.getMeasuredWidth()>widthBannerTextView){
                banTitleLabel.measure(wsw, 0);
            }
            if(banTitleLabel2.getMeasuredWidth()>widthBannerTextView){
                banTitleLabel2.measure(wsw, 0);
            }
            int startBanTextViewPoint = (layoutMarginLP.width - widthBannerTextView) / 2;
            int firstTextViewLeft = layoutMarginLP.width / 2 - banTitleLabel.getMeasuredWidth()/2;
            int secondTextViewLeft = layoutMarginLP.width / 2 - banTitleLabel2.getMeasuredWidth()/2;
            if(banTitleLabel.getLineCount()>1){
                banTitleLabelLayoutParams.width = widthBannerTextView;
                firstTextViewLeft = startBanTextViewPoint;
            }else{
                banTitleLabelLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            if(banTitleLabel2.getLineCount()>1){
                banTitleLabel2LayoutParams.width = widthBannerTextView;
                secondTextViewLeft = startBanTextViewPoint;
            }else{
                banTitleLabel2LayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            banTitleLabelLayoutParams.setMargins(firstTextViewLeft, topMarginTextView_1 + im1lp.topMargin + im1lp.height + px(7), 0, 0);

            // The two px(2) terms cancel exactly, so the gap below the first label is margin_16.
            banTitleLabel2LayoutParams.setMargins(secondTextViewLeft, marginImgTop - px(2) + banTitleLabel.getMeasuredHeight() + banTitleLabelLayoutParams.topMargin + px(2), 0, 0);

            okButtonLayoutParams.width = widthBtn;
            if (!MainActivity.isTablet) {
                okButtonLayoutParams.height = px(61);
            } else {
                okButtonLayoutParams.height = px(133);
            }
            okButtonLayoutParams.leftMargin = margin * 2;
            okButtonLayoutParams.topMargin = banTitleLabel2.getMeasuredHeight() + banTitleLabel2LayoutParams.topMargin + px(30);

            okButtonLayoutParams.bottomMargin = margin_16 - Constants.SHADOW_OFFSET_BOTTOM;
            linLayout.measure(0, 0);
            // Portrait places the card a quarter of the free height down instead of centering it,
            // using the same top-pin fallback when it does not fit.
            layoutMarginLP.topMargin = (height - linLayout.getMeasuredHeight()) / 4;

            if (linLayout.getMeasuredHeight() >= (height - topMargin * 2)) {
                layoutMarginLP.topMargin = 0;
                okButtonLayoutParams.gravity = Gravity.BOTTOM;
            }

            okButton.setTextSizeForce(16);
        }
    }

    /**
     * The order of addView sets drawing order, so btnOkDis, added after the button, is drawn over
     * it.
     */
    private void createUI() {

        // These sizes are only placeholders until updateView sets the real sizes at the end of
        // this method.
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, px(MARGIN));
        lp1.height *= 2;
        lp1.setMargins(0, px(52), 0, 0);
        linLayout.addView(imageView, lp1);

        LayoutParams lp11 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, px(MARGIN));

        lp11.height *= 2;
        lp11.setMargins(0, px(52), 0, 0);
        linLayout.addView(imageView2, lp11);

        smileGood = new ImageView(context);
        smileGood.setImageResource(R.drawable.smile_good);

        LayoutParams lp11si = new LayoutParams(px(32), px(32));

        linLayout.addView(smileGood, lp11si);

        LayoutParams lp11s = new LayoutParams(px(32), px(32));
        smileBad = new ImageView(context);
        smileBad.setImageResource(R.drawable.smile_bad);
        linLayout.addView(smileBad, lp11s);

        banTitleLabel = new TextView(context);
        banTitleLabel.setMaxLines(4);
        banTitleLabel.setTypeface(robotoMedium);
        banTitleLabel.setGravity(Gravity.CENTER);
        banTitleLabel.setTextColor(Constants.TEXT_COLOR_87);
        banTitleLabel.setText(R.string.you_there);

        banTitleLabelLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        banTitleLabel.setLayoutParams(banTitleLabelLayoutParams);

        linLayout.addView(banTitleLabel);

        banTitleLabel2 = new TextView(context);
        banTitleLabel2.setGravity(Gravity.CENTER_HORIZONTAL);
        banTitleLabel2.setTextColor(Constants.TEXT_COLOR_87);
        banTitleLabel2.setMaxLines(4);
        banTitleLabel2.setTypeface(robotoRegular);
        banTitleLabel2.setText(R.string.users_wanna);
        banTitleLabel2LayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        banTitleLabel2.setLayoutParams(banTitleLabel2LayoutParams);

        linLayout.addView(banTitleLabel2);

        // The 66dp height is a placeholder; updateView sets 61dp or 133dp.
        okButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, px(66));

        okButton = new UIButton(context, Constants.ButtonType.START);

        // Stays disabled until the countdown's tick or finish code enables it.
        okButton.setEnabled(false);
        okButton.setTextColor(Color.WHITE);
        okButton.setTypeface(robotoMedium);
        okButton.setLayoutParams(okButtonLayoutParams);
        okButton.setPadding(0, 0, 0, Constants.BORD_OFFSET_BUTTON);

        linLayout.addView(okButton);
        okButton.animateButtonToState(false, new UIButton.animationCallback()
        {
            @Override
            public void animationEnd()
            {

            }
        });
        okButton.setShadowLayer(px(2), 0, 1, Constants.GREEN_SHADOW_BUTTON);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // okClick runs at once and does not wait for the press animation to end.
                okButton.animateButtonToStateWithReverse(new UIButton.animationCallback()
                {
                    @Override
                    public void animationEnd()
                    {

                    }
                });
                callback.okClick();
            }
        });
        // Semi-transparent overlay that covers the OK button until the countdown ends
        btnOkDis = new FrameLayout(context);
        btnOkDis.setBackgroundColor(Constants.BACKGRUND_COLOR);
        btnOkDis.setAlpha(0.5f);
        linLayout.addView(btnOkDis,okButtonLayoutParams);
        // Example: time 5 seconds becomes 5000 ms in the constructor and 6000 ms here.
        time += 1000;
         countDownTimer = new CountDownTimer(time, 500){
            // Ticks every half second; the remaining value is counted in half-seconds
            @Override
            public void onTick(long millis) {
                // Example: with 5999 ms left, sec = 11 and the button shows 10. Once fewer than
                // 1000 ms remain, sec ≤ 1 and the button unlocks before onFinish runs.
                long sec = millis*2/1000;
                Log.d("logapp1",String.valueOf(sec));
                okButton.setText(String.valueOf(sec-1));
                if (sec <= 1){
                    okButton.setText(R.string.ok);
                    okButton.setEnabled(true);
                    btnOkDis.setVisibility(GONE);
                }
            }
            @Override
            public void onFinish() {
                // Repeats the unlock from onTick; resetCountdownTime also calls this directly.
                okButton.setText(R.string.ok);
                okButton.setEnabled(true);
                btnOkDis.setVisibility(GONE);
            }
        }.start();
        // First layout pass with the current orientation; every view and params object used by
        // updateView exists by this point.
        updateView(act.getResources().getConfiguration().orientation, false);
    }

    /**
     * Sets up the backdrop and card that all later views go into; the backdrop is added first so
     * the card draws above it.
     */
    private void createMainWindow() {
        linLayoutBG = new FrameLayout(context);
        linLayoutBG.setFocusableInTouchMode(true);
        // A clickable backdrop consumes touches on the dimmed area, so they do not reach views
        // behind the popup.
        linLayoutBG.setClickable(true);
        linLayoutBG.setBackgroundColor(Color.BLACK);
        linLayoutBG.setAlpha(0.8f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(linLayoutBG, layoutParams);
        linLayoutBG.requestFocus();

        linLayout = new FrameLayout(context);
        linLayout.setBackgroundColor(Color.WHITE);
        linLayout.setFocusableInTouchMode(true);

        LinearLayout.LayoutParams layoutParamsBadUser = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsBadUser.gravity = Gravity.CENTER_HORIZONTAL;
        linLayout.setLayoutParams(layoutParamsBadUser);
        linLayout.setPadding(0, 0, 0, 0);
        addView(linLayout);
        linLayout.setFocusable(true);
    }

}
