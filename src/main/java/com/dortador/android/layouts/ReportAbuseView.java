/*
 * Shows a popup with a full-screen dimmed backdrop and a white card holding a bitmap preview, a
 * grievance message and No and Yes buttons. The constructor reads the font and display size,
 * creates the backdrop and card, then adds the children and calls updateView. updateView derives
 * every size and margin from the display width and height, with separate formulas for landscape
 * and portrait. It re-reads the display metrics on each call, so it can be rerun after rotation.
 * Button taps report to ReportInteface, passing this view so the caller can act on the popup.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;
import com.dortador.android.buttons.UIButton;

public class ReportAbuseView extends BasePopupView {

    //mainWindow
    private FrameLayout linLayout;
    private FrameLayout linLayoutBG;

    //titles
    private TextView textView;

    private UIButton yesButton;
    private FrameLayout.LayoutParams yesButtonLayoutParams;
    private UIButton noButton;
    private FrameLayout.LayoutParams noButtonLayoutParams;
    private ImageView imageView;
    private FrameLayout.LayoutParams linLayoutImageView;
    private Context context;
    /**
     * Used to read the default display's metrics and the current orientation.
     */
    private AppCompatActivity act;
    private ReportInteface reportInteface;
    private FrameLayout.LayoutParams textLayoutParams;
    private Typeface robotoMedium;

    /**
     * Full display size in pixels, refreshed by resetVisualconfig at the start of every
     * updateView.
     */
    private int width;
    private int height;

    public interface ReportInteface{
        void yesClicked(ReportAbuseView popupView);
        void noClicked(ReportAbuseView popupView);
    }

    /**
     * callback must not be null, since both click handlers call it without a check. A null ref
     * leaves the image empty.
     */
    public ReportAbuseView(Context ctx,AppCompatActivity activity,Bitmap ref,ReportInteface callback) {
        super(ctx);
        context=ctx;
        act=activity;
        reportInteface=callback;
        // Order matters: createUI needs robotoMedium loaded and linLayout created before it adds
        // children.
        resetVisualconfig();
        createMainWindow();
        createUI(ref);
    }

    private void resetVisualconfig(){
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    @Override
    public int px(float dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    /**
     * Any orientation other than landscape takes the portrait branch.
     */
    @Override
    public void updateView(int orientation,boolean rotation){
        Log.w("logapp", "update from report info view");
        resetVisualconfig();
        int px16=px(16);
        if (orientation== Configuration.ORIENTATION_LANDSCAPE){
            // Landscape: each side margin is a quarter of the width plus 2 dp. The repeated term
            // (int)((cardWidth / 4.8) / 2), called u here, sets most spacing. For width 1920 at
            // density 2.0, w5 is 484, the card width is 952, u is 99, and the top and bottom
            // margins are 99 / 3 × 2 = 66.
            int w5=width/4+px(2);

            ((FrameLayout.LayoutParams)linLayout.getLayoutParams()).setMargins(w5,((int)(((width-w5*2)/4.8)/2)/3*2),w5,((int)(((width-w5*2)/4.8)/2)/3*2));

            FrameLayout.LayoutParams photo=(FrameLayout.LayoutParams)imageView.getLayoutParams();
            linLayout.measure(0,0);
            int imageHeight=px(130);
            photo.width=imageHeight;
            photo.height=imageHeight;

            // With u = 99 the photo top is 49. A 260 px photo centred in a 952 px card gets
            // leftMargin 476 - 130 = 346.
            photo.topMargin=((int)(((width-w5*2)/4.8)/2)/2);
            photo.leftMargin=(width-w5*2)/2-photo.width/2;;
            imageView.requestLayout();

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            // The text wrap width is the photo width plus (3 dp + u) on each side: 260 + 105 × 2 =
            // 470. Tablets wrap to the photo width instead.
            int w4=photo.width+(px(3)+((int)(((width-w5*2)/4.8)/2)))*2;
            int w4Limited=View.MeasureSpec.makeMeasureSpec(w4,View.MeasureSpec.EXACTLY);
            if (MainActivity.isTablet){
                w4Limited=View.MeasureSpec.makeMeasureSpec(photo.width,View.MeasureSpec.EXACTLY);
            }
            // A height spec of 0 is UNSPECIFIED, so getMeasuredHeight below is the full wrapped
            // text height.
            textView.measure(w4Limited, 0);
            // Text top = (int)(u / 2.1) + photo height + photo top: 47 + 260 + 49 = 356.
            textLayoutParams.setMargins(px16,(int)(((int)(((width-w5*2)/4.8)/2))/2.1)+photo.height+photo.topMargin, px16, 0);

            int px34=px(3)+((int)(((width-w5*2)/4.8)/2));
            // Two buttons share the card minus px34 insets on both sides, less half of a gap of u
            // / 5. For 1920 px: (1920 - 210 - 968) / 2 - 9 = 362 px each.
            int w11=(width-px34*2-w5*2)/2-(((int)(((width-w5*2)/4.8)/2))/5)/2;
            // The button height is 0.28817733 of the photo height plus SHADOW_OFFSET_BOTTOM, so 74
            // + SHADOW_OFFSET_BOTTOM for a 260 px photo.
            int fixHeight=(int)(photo.height*0.28817733)+Constants.SHADOW_OFFSET_BOTTOM;
            noButtonLayoutParams.width=w11;
            noButtonLayoutParams.height=fixHeight;
            noButtonLayoutParams.leftMargin=px34;
            // Buttons sit below the text with a gap of u / 3 × 2, raised by SHADOW_OFFSET_BOTTOM,
            // the same amount added to their height.
            noButtonLayoutParams.topMargin=textView.getMeasuredHeight()+textLayoutParams.topMargin+((int)(((width-w5*2)/4.8)/2)/3*2)-Constants.SHADOW_OFFSET_BOTTOM;
            noButtonLayoutParams.bottomMargin=((int)(((width-w5*2)/4.8)/2)/2);

            yesButtonLayoutParams.width=w11;
            yesButtonLayoutParams.height=fixHeight;
            // The Yes button starts after the No button plus a u / 5 gap.
            yesButtonLayoutParams.leftMargin=px34+w11+((int)(((width-w5*2)/4.8)/2)/5);
            yesButtonLayoutParams.topMargin=noButtonLayoutParams.topMargin;
            yesButtonLayoutParams.bottomMargin=((int)(((width-w5*2)/4.8)/2)/2);

            // Remeasured after all child margins change, so the card height below reflects them.
            linLayout.measure(0,0);

            ((FrameLayout.LayoutParams)linLayout.getLayoutParams()).topMargin=(int)((height-linLayout.getMeasuredHeight())/2*0.9f);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yesButton.setTextSizeForce(16);
            noButton.setTextSizeForce(16);
        }else{
            // Portrait: the side margins are width / 16. For width 1080 at density 3.0, w5 is 67
            // and inBtwElem is (int)(100.5) - 6 = 94.
            int w5=width/16;

            ((FrameLayout.LayoutParams)linLayout.getLayoutParams()).setMargins(w5,px(21),w5,px(21));
            int inBtwElem=(int)(w5*1.5)-px(2);

            FrameLayout.LayoutParams photo=(FrameLayout.LayoutParams)imageView.getLayoutParams();
            linLayout.measure(0,0);
            int imageHeight=px(130);
            photo.width=imageHeight;
            photo.height=imageHeight;

            photo.topMargin=px16;
            // At density 3.0 the photo is 390 px. Centred in the 946 px card, its leftMargin is
            // 473 - 195 = 278.
            photo.leftMargin=(width-w5*2)/2-photo.width/2;;
            imageView.requestLayout();

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            imageView.setBackgroundColor(Color.TRANSPARENT);

            // In portrait the text wraps to exactly the photo width on all devices.
            int w4=photo.width;

            int w4Limited=View.MeasureSpec.makeMeasureSpec(w4,View.MeasureSpec.EXACTLY);

            textView.measure(w4Limited, 0);
            // Text top = photo height + inBtwElem / 2 + photo top + 4 dp: 390 + 47 + 48 + 12 =
            // 497.
            textLayoutParams.setMargins(px16,photo.height+inBtwElem/2+photo.topMargin+px(4), px16,0);

            FrameLayout.LayoutParams linParams=(FrameLayout.LayoutParams)linLayout.getLayoutParams();
            int fixHeight=Constants.INPUT_HEIGHT+Constants.SHADOW_OFFSET_BOTTOM;
            // For width 1080: (1080 - 103 × 2 - 134) / 2 - 6 = 364 px per button, with a gap of
            // px16 / 4 = 12 between them.
            int w11=(width-(px(3)+inBtwElem)*2-w5*2)/2-px16/4/2;

            noButtonLayoutParams.width=w11;
            noButtonLayoutParams.height=fixHeight;
            noButtonLayoutParams.leftMargin=px(3)+inBtwElem;
            noButtonLayoutParams.topMargin=textView.getMeasuredHeight()+textLayoutParams.topMargin+inBtwElem+px(3)-Constants.SHADOW_OFFSET_BOTTOM;
            noButtonLayoutParams.bottomMargin=inBtwElem/2;

            yesButtonLayoutParams.width=w11;
            yesButtonLayoutParams.height=noButtonLayoutParams.height;
            yesButtonLayoutParams.leftMargin=px(3)+inBtwElem+w11+px16/4;
            yesButtonLayoutParams.topMargin=this.noButtonLayoutParams.topMargin;
            yesButtonLayoutParams.bottomMargin=this.noButtonLayoutParams.bottomMargin;

            linLayout.measure(0,0);

            ((FrameLayout.LayoutParams)linLayout.getLayoutParams()).topMargin=(int)(((height-linLayout.getMeasuredHeight())/2)*0.8);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yesButton.setTextSizeForce(16);
            noButton.setTextSizeForce(16);
        }
    }
    /**
     * The sizes and margins set here for the image and buttons are replaced by the updateView call
     * at the end.
     */
    private void createUI(Bitmap ref){

        imageView=new ImageView(context);
        if (ref != null) {
            imageView.setImageBitmap(ref);
        }

        linLayoutImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px(50));
        // Twice 50 dp, so 100 dp up to rounding.
        linLayoutImageView.height=linLayoutImageView.height*2;
        linLayoutImageView.setMargins(0, px(52), 0, 0);
        linLayout.addView(imageView, linLayoutImageView);

        textView= new TextView(context);
        textView.setTextColor(Constants.TEXT_COLOR_87);
        textView.setTypeface(robotoMedium);

        textLayoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textLayoutParams);

        textView.setText(R.string.roulette_grievance_message);

        textView.setGravity(Gravity.LEFT);

        linLayout.addView(textView);

        noButtonLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, px(41));
        noButton=new UIButton(context, Constants.ButtonType.GREY);
        noButton.setEnabled(true);
        noButton.setText(context.getString(R.string.roulette_no).toUpperCase());
        noButton.setTextColor(Constants.TEXT_COLOR_87);
        noButton.setTypeface(robotoMedium);
        noButton.setLayoutParams(noButtonLayoutParams);
        noButton.setPadding(0,0,0,Constants.BORD_OFFSET_BUTTON);
        linLayout.addView(noButton);
        noButton.animateButtonToState(false, new UIButton.animationCallback() {
            @Override
            public void animationEnd() {

            }
        });
        // Starts the reverse animation and reports the tap at once, without waiting for the
        // animation to end.
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noButton.animateButtonToStateWithReverse(new UIButton.animationCallback() {
                    @Override
                    public void animationEnd() {

                    }
                });
                reportInteface.noClicked(ReportAbuseView.this);
            }
        });

        yesButtonLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, px(41));
        yesButton=new UIButton(context, Constants.ButtonType.GREY);
        yesButton.setEnabled(true);
        yesButton.setText(context.getString(R.string.roulette_yes).toUpperCase());
        yesButton.setTextColor(Constants.TEXT_COLOR_87);
        yesButton.setTypeface(robotoMedium);
        yesButton.setPadding(0,0,0,Constants.BORD_OFFSET_BUTTON);
        yesButton.setLayoutParams(yesButtonLayoutParams);
        linLayout.addView(yesButton);
        yesButton.animateButtonToState(false, new UIButton.animationCallback() {
            @Override
            public void animationEnd() {

            }
        });
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yesButton.animateButtonToStateWithReverse(new UIButton.animationCallback() {
                    @Override
                    public void animationEnd() {

                    }
                });
                reportInteface.yesClicked(ReportAbuseView.this);
            }
        });

        // Runs last, because it reads the layout params of every child created above.
        updateView(act.getResources().getConfiguration().orientation,false);
    }
    /**
     * The backdrop is black at 80% alpha and clickable, so it consumes taps that would otherwise
     * reach views beneath it.
     */
    private void createMainWindow(){
        linLayoutBG = new FrameLayout(context);
        linLayoutBG.setFocusableInTouchMode(true);
        linLayoutBG.setClickable(true);
        linLayoutBG.setBackgroundColor(Color.BLACK);
        linLayoutBG.setAlpha(0.8f);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(linLayoutBG, lParams);
        linLayoutBG.requestFocus();

        linLayout = new FrameLayout(context);
        linLayout.setBackgroundColor(0xffffffff);
        linLayout.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linLayout.setLayoutParams(lParams2);

        linLayout.setPadding(0,0,0,0);
        // Added after the backdrop, so the card draws on top of it.
        addView(linLayout);
        linLayout.setFocusable(true);
    }
}
