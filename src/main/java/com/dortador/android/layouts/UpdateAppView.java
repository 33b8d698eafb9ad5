/*
 * Builds a popup that dims the screen with a translucent black backdrop and shows a white frame
 * holding one multi-line button; tapping it plays a button animation and passes the URL taken from
 * OriginInfo to the callback. The constructor loads fonts and reads the display size, then creates
 * the backdrop and frame, then creates the button. The button step ends by calling updateView,
 * which sizes and centres the frame and button for the current orientation. updateView recomputes
 * everything from fresh display metrics, so it can be run again after rotation.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;
import com.dortador.android.buttons.UIButton3;
import com.evvorix.OriginInfo;

public class UpdateAppView extends BasePopupView
{
	private AppCompatActivity act;//MainActivity
	/**
	 * Pixel size of the default display, refreshed on construction and at the start of every
	 * updateView.
	 */
	private int height;//common activity height
	private int width;//common activity width

	private static final int MARGIN=50;//50 it default margin

	private FrameLayout linLayout;//origin layout
	private FrameLayout linLayoutBG;//bg layout
	private int maxSize=0;
	/**
	 * Copied from info.url in the constructor and handed unchanged to updateAppClick on each tap.
	 */
	private String url="";

	/**
	 * The same object is attached to the button in createUI, and updateView edits it in place, so
	 * new sizes reach the button without setting the params again.
	 */
	private FrameLayout.LayoutParams updateButtonLayoutParams;
	private UIButton3 updateAppButton;

	private Typeface robotoMedium;
	private Typeface robotoRegular;

	private UpdateAppViewInteface callback;
	private Context context;
	private LinearLayout layout;

	/**
	 * Must run before any size arithmetic, because rotation swaps the width and height values.
	 */
	private void resetVisualconfig()//there calculate all visual top config
	{
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		height= metrics.heightPixels;
		width= metrics.widthPixels;
	}

	@Override
	public int px(float dpi)
	{
		// Converts dp to whole pixels; for example, at density 3.0, px(12) = round(36.0) = 36.
		return Math.round (dpi* getResources().getDisplayMetrics().density);
	}

	public interface UpdateAppViewInteface
	{
		void updateAppClick(String url);
		void reasonLinkClick();
	}

	/**
	 * Call order matters: updateView, reached through createUI, needs width and height, and
	 * createUI adds the button into linLayout, which createMainWindow creates.
	 */
	public UpdateAppView(AppCompatActivity act, Context context, OriginInfo info, UpdateAppViewInteface callback)
	{
		super(context);

		robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

		url=info.url;

		this.callback=callback;

		layout=new LinearLayout(context);

		this.act=act;
		this.context=context;

		resetVisualconfig();

		createMainWindow();
		createUI();
	}

	@Override
	public void updateView(int new_config, boolean animated)
	{
		Log.d("logapp","update from ban info view");
		resetVisualconfig();

		// Tablet spacing is the default; phones get smaller values.
		int buttonMinHeight=px(8);
		int gap15px=px(12);
		int gap25px=px(24);
		if (!MainActivity.isTablet)
		{
			buttonMinHeight=px(5);
			gap15px=px(10);
			gap25px=px(15);
		}

		if (new_config== Configuration.ORIENTATION_LANDSCAPE)//land
		{
			int textSizeButton=MainActivity.isTablet?36:18;

			// Example: width 1920 at density 3 gives marginSide 240+21 = 261, so the frame is
			// 1920-522 = 1398 wide.
			int marginSide=width/8+px(7);

			int windowWidth=width-marginSide*2;

			int LinlayoutWidth=windowWidth;

			int textIconAndBWidth=MainActivity.isTablet?px(7):px(16);

			int verticalMarginTrue=gap25px;//common vertical margin

			FrameLayout.LayoutParams linLayLp=(FrameLayout.LayoutParams)linLayout.getLayoutParams();
			linLayLp.setMargins(marginSide, verticalMarginTrue, marginSide, verticalMarginTrue);
			linLayLp.width=LinlayoutWidth;

			// The button width is the frame width divided by 1.785, e.g. 1398/1.785 ≈ 783.
			int textIcHeightNew=(int)(LinlayoutWidth/1.785f);//1.785f it default quotient

			int textIconWidthMeasured=View.MeasureSpec.makeMeasureSpec(LinlayoutWidth-(int)(marginSide*0.186311)*2, View.MeasureSpec.EXACTLY);

			//ic button position and size update

			FrameLayout.LayoutParams icBlockLp= updateButtonLayoutParams;
			icBlockLp.topMargin=verticalMarginTrue;
			icBlockLp.width=textIcHeightNew;
			// Centres the button inside the frame: 1398/2 - 783/2 = 699 - 391 = 308.
			icBlockLp.leftMargin=LinlayoutWidth/2-icBlockLp.width/2;//центрируем по центру ровно

			updateAppButton.setTextSizeForce(textSizeButton);
			updateAppButton.updateButtonToImgResId(0);

			//update просто кнопку сколько она займет места из за текста
			icBlockLp.height=updateAppButton.recalculateTextOnly(textIcHeightNew-buttonMinHeight);//our text view now correct можно выбрать высоту такую

			icBlockLp.bottomMargin=verticalMarginTrue-Constants.SHADOW_OFFSET_BOTTOM;//по дефолту там тень всегда будет вниз, она не тут учитывается

			// A spec of 0 is UNSPECIFIED mode, so the frame reports its natural height, including
			// the new button size.
			linLayout.measure(0,0);

			// Example: height 1080 and measured 600 give a top margin of (1080-600)/2 = 240.
			linLayLp.topMargin=(int)((height - linLayout.getMeasuredHeight()) / 2);//центрируем по центру по высоте

			// When the content cannot fit between the two vertical margins, the frame is pinned to
			// the top instead of centred.
			if (linLayout.getMeasuredHeight()>=height-verticalMarginTrue*2)// если больше чем можно размещать
				//вешаем наверх
			{
				linLayLp.topMargin=0;

				//заодно здесь же она будет уезжать под самый низ
				icBlockLp.gravity= Gravity.BOTTOM;//размещение

			}
		}
		else//port
		{
			int textSizeButton=MainActivity.isTablet?36:20;

			// Example: width 1080 gives marginSide 54, marginSideTrue 108, frame width 972 and
			// marhor 45.
			int marginSide=width/20;
			int marginSideTrue=marginSide+marginSide;

			int LinlayoutWidth=width-marginSideTrue;

			int icTextIconSize=width/30;

			int marhor=width/24;

			int smallMargin=width/20;

			int textIconAndBWidth=MainActivity.isTablet?px(7):px(16);

			int verticalMarginTrue=marhor;//common vertical margin

			FrameLayout.LayoutParams linLayLp=(FrameLayout.LayoutParams)linLayout.getLayoutParams();

			linLayLp.setMargins(marginSide, verticalMarginTrue, marginSide, verticalMarginTrue);
			linLayLp.width=LinlayoutWidth;

			linLayout.measure(0,0);

			int marginFull = marginSideTrue+marginSideTrue;
			// Three times marginSideTrue is removed, e.g. 1080-324 = 756; with leftMargin 108 this
			// leaves 108 on each side inside the 972-wide frame.
			int textIcWidthNew=width-marginFull-marginSideTrue;

			int textIconWidthMeasured=View.MeasureSpec.makeMeasureSpec(LinlayoutWidth-gap25px*2, View.MeasureSpec.EXACTLY);

			int paddinBottomBut=px(18);

			linLayout.measure(0,0);

			//ic button position and size update

			boolean wew= MainActivity.isTablet;

			FrameLayout.LayoutParams icBlockLp = updateButtonLayoutParams;

			icBlockLp.width=textIcWidthNew;

			icBlockLp.leftMargin=marginSideTrue;

			icBlockLp.topMargin=gap25px;//падинг сверху

			icBlockLp.bottomMargin=gap25px-Constants.SHADOW_OFFSET_BOTTOM;//по дефолту там тень всегда будет вниз, она не тут учитывается

			updateAppButton.setTextSizeForce(textSizeButton);
			updateAppButton.updateButtonToImgResId(0);

			//update просто кнопку сколько она займет места из за текста
			icBlockLp.height=updateAppButton.recalculateTextOnly(textIcWidthNew-buttonMinHeight);//our text view now correct можно выбрать высоту такую

			// Measures again after the button height changes, so the centring below uses the final
			// content height.
			linLayout.measure(0,0);

			linLayLp.topMargin=(int)((height - linLayout.getMeasuredHeight()) / 2.0f);//центрируем по центру по высоте

			if (linLayout.getMeasuredHeight()>=height-marhor*2)// если больше чем можно размещать
				//вешаем наверх
			{
				linLayLp.topMargin=0;

				//заодно здесь же она будет уезжать под самый низ
				icBlockLp.gravity= Gravity.BOTTOM;//размещение

			}
		}
	}

	private void createUI()
	{
		// WRAP_CONTENT is only a starting value; updateView overwrites width and height.
		updateButtonLayoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		updateAppButton =new UIButton3(context, Constants.ButtonType.START);

		updateAppButton.setEnabled(true);

		updateAppButton.setText(R.string.challenge_app_update_required_dialog_title);
		// Up to ten wrapped lines are allowed, so a long title grows the button's height rather
		// than being cut off.
		updateAppButton.textView.setSingleLine(false);
		updateAppButton.textView.setMaxLines(10);
		updateAppButton.setTextColor(Color.WHITE);
		updateAppButton.setTypeface(robotoMedium);

		updateAppButton.setLayoutParams(updateButtonLayoutParams);

		updateAppButton.textView.setPadding(px(3), px(20), px(3), px(20));

		updateAppButton.setPadding(0, 0, 0, Constants.BORD_OFFSET_BUTTON);

		linLayout.addView(updateAppButton);

		updateAppButton.animateButtonToState(false, new UIButton3.animationCallback()
		{
			@Override
			public void animationEnd()
			{

			}
		});

		updateAppButton.setShadowLayer (px(2), 0, 1, Constants.GREEN_SHADOW_BUTTON);

		// The callback fires right after the animation starts; it does not wait for animationEnd.
		updateAppButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				updateAppButton.animateButtonToStateWithReverse(new UIButton3.animationCallback()
				{
					@Override
					public void animationEnd()
					{

					}
				});

				callback.updateAppClick(url);
			}
		});

		// Uses the activity's current orientation without animation; the button must already be in
		// linLayout for the measuring inside to include it.
		updateView(act.getResources().getConfiguration().orientation, false);
	}

	private void createMainWindow()//create main window
	{
		// Being clickable, the backdrop takes taps itself instead of letting them reach views
		// beneath; alpha 0.8 makes the black 80% opaque.
		linLayoutBG=new FrameLayout(context);
		linLayoutBG.setFocusableInTouchMode(true);
		linLayoutBG.setClickable(true);
		linLayoutBG.setBackgroundColor(Color.BLACK);
		linLayoutBG.setAlpha(0.8f);

		LinearLayout.LayoutParams linLLPreal=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		addView(linLayoutBG, linLLPreal);

		linLayoutBG.requestFocus();

		linLayout=new FrameLayout(context);

		linLayout.setBackgroundColor(Color.WHITE);
		linLayout.setFocusableInTouchMode(true);

		LinearLayout.LayoutParams linLLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linLLP.gravity= Gravity.CENTER_HORIZONTAL;

		linLayout.setLayoutParams(linLLP);
		linLayout.setPadding(0, 0, 0, 0);

		// Added after the backdrop, so it is drawn on top of it.
		addView(linLayout);

		linLayout.setFocusable(true);
	}


}
