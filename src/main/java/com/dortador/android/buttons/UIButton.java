/*
 * Builds a push button from a FrameLayout whose background is a five-frame AnimationDrawable, with
 * a centered single-line TextView and, for SEND, an icon ImageView on top. updateButtonToImgResId
 * rebuilds every frame: each draws the nine-patch btn_<set>_0<n> stretched to the layout size, and
 * FILTER and SEX frames also draw an avatar bitmap beside the text, lower by one pixel per frame.
 * Pressing and releasing use ValueAnimators that step through frames 0 to 4 while raising the top
 * padding, so the content sinks with the background. The field _enabledDurAnim records the last
 * animated state, so repeated requests for the same state finish at once. The touch listener
 * starts these animations and never consumes the event, so normal click handling still runs.
 */
package com.dortador.android.buttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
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
import android.os.Build;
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

public class UIButton extends FrameLayout {

	/**
	 * Called when a press or release animation ends, or at once when the button is already in the
	 * requested state.
	 */
	public interface animationCallback {
		void animationEnd();
	}

	private Context context;
	private ImageView imageView,imageViewFlag,imageCircleView;
	FrameLayout.LayoutParams imageParam;
	private AnimationDrawable drawableAnimationEnabled;
	private TextView textView;
	public int state = 0;
	/**
	 * Size in dp that the FILTER and SEX frames use to measure and draw the text; each draw reads
	 * it again, so later changes apply at the next draw.
	 */
	public float fontSize = 0;
	/**
	 * textHeight is filled only by recalculateTextOnly; imageHeight is set to the avatar size
	 * whenever a FILTER or SEX frame draws.
	 */
	public int textHeight = 0, imageHeight = 0;
	private int horPadding = 0, verPadding = 0;
	private int shadowoofset = Constants.SHADOW_OFFSET_BOTTOM + Constants.BORD_OFFSET;
	private Typeface robotoMedium;
	private Paint mPiePaint;
	private int buttonType;

	/**
	 * One nine-patch per frame, index matching the frame index, reloaded by every rebuild.
	 */
	private NinePatchDrawable[] ninePatchDrawables;

	/**
	 * Milliseconds per frame; with five frames a full press or release takes 5 * 10 = 50 ms.
	 */
	private int animdur = 10;
	private int halfSizeOfFrames = 5;
	private boolean _enabled = true;
	/**
	 * Last state sent to animateButtonToState: 1 pressed, 0 released, -1 unknown so the next
	 * request always animates.
	 */
	private int _enabledDurAnim = -1;

	public UIButton(Context context, int buttonType) {
		super(context);
		this.context = context;
		robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		ninePatchDrawables = new NinePatchDrawable[halfSizeOfFrames];
		this.buttonType = buttonType;

		// At this point textView and imageView are still null, so the first frames capture empty
		// text and the icon layout step is skipped.
		updateButtonToImgResId(context.getResources().getIdentifier(Constants.allCountriesFileName, "drawable", context.getApplicationContext().getPackageName()));

		textView = new TextView(context);
		textView.setSingleLine();
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(robotoMedium);
		textView.setPadding(px(2), 0, px(2), 0);

		addView(textView, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// One-shot keeps the drawable from looping; frames are chosen by hand through
		// selectDrawable.
		drawableAnimationEnabled.setOneShot(true);
		if (buttonType == Constants.ButtonType.SEND) {
			imageView = new ImageView(context);
			imageView.setPadding(0, 0, 0, 0);
			if (MainActivity.isTablet) {
				imageView.setImageResource(R.drawable.icon_send_tab);
			} else {
				imageView.setImageResource(R.drawable.icon_send);
			}
			if (MainActivity.isTablet) {
				// Icon size in pixels via px; on a phone at density 2 this gives 48 x 40.
				imageParam = new FrameLayout.LayoutParams(px(36), px(30));
			} else {
				imageParam = new FrameLayout.LayoutParams(px(24), px(20));
			}

			addView(imageView, imageParam);
		}
		setOnTouchListener(new OnTouchListener() {

			private Rect rect;
			private boolean isIns = true;

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				try {
					Log.e("logapp1", "setOnTouchListener = " + event.getAction());
					Log.e("logapp1", " event " + event.getAction());

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Button bounds in parent coordinates, kept for the whole gesture. A MOVE
						// or UP with no DOWN before it finds rect null; the exception is caught
						// below and nothing else happens.
						rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
						animateButtonToState(true, new animationCallback() {
							@Override
							public void animationEnd() {
							}
						});
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// getX and getY are relative to the view, so adding getLeft and getTop
						// puts the touch point in the same parent coordinates as rect.
						if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
							isIns = false;
						} else {
							isIns = true;
						}
						Log.e("logapp1", " setOnTouchListener outside " + isIns);
					}
					// A cancelled gesture (a parent took the touch) gets no UP or click, so it releases.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						animateButtonToState(false, new animationCallback() {
							@Override
							public void animationEnd() {
							}
						});
					}
					// Only an UP outside the bounds, after a MOVE that also ended outside,
					// releases here; an UP inside leaves the pressed state as it is.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
							Log.e("logapp1", " setOnTouchListener outside ");
							if (!isIns) {
								animateButtonToState(false, new animationCallback() {
									@Override
									public void animationEnd() {
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// and performClick still run.
				return false;
			}
		});
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Shows frame 0 without changing the padding or _enabledDurAnim.
	 */
	public void resetAnimation() {
		drawableAnimationEnabled.selectDrawable(0);
		Log.w("logapp1", "resetAnimation");
	}

	/**
	 * Clears the recorded state so the next animateButtonToState call animates even if it repeats
	 * the last state.
	 */
	public void unlockAnimation() {
		_enabledDurAnim = -1;
	}

	public void setShadowLayer(int a, int mar, int mar2, int color) {
		Log.w("logapp1", "setShadowLayer");
		if (textView != null) {
			textView.setShadowLayer(a, mar, mar2, color);
		}
	}

	public void setTypeface(Typeface typeface) {
		if (textView != null) {
			textView.setTypeface(typeface);
		}
	}

	public void setTextSizeForce(float size) {
		if (textView != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			fontSize = size;
			textView.requestLayout();
		}
	}

	/**
	 * Always returns 0; the size is read as dp and also stored in fontSize for the frame drawing.
	 */
	public float setTextSize(float size) {
		if (textView != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			fontSize = size;
			textView.requestLayout();

		}
		return 0;
	}

	/**
	 * Also stores the horizontal and vertical padding values, which no method here reads.
	 */
	public float setTextSize(float size, int dw, int dh) {
		if (textView != null) {
			horPadding = dw;
			verPadding = dh;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			fontSize = size;
			textView.requestLayout();
		}
		return 0;
	}

	public void recalculateTextOnly() {
		if (textView != null) {
			// Measures with no width or height limit, so textHeight is the natural single-line
			// height.
			textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int txtheight = textView.getMeasuredHeight();
			textHeight = txtheight;
		}
	}

	/**
	 * Does not update fontSize, so FILTER and SEX frames keep measuring text at the previous dp
	 * size.
	 */
	public void setTextSize(int unit, float size) {
		if (textView != null) {
			textView.setTextSize(unit, size);
		}
	}

	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public void setText(int resId) {
		if (textView != null) {
			textView.setText(resId);
		}
	}

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	/**
	 * Rebuilds the background frames and, when an icon exists, its margins; resId is decoded into
	 * the avatar bitmap at each FILTER or SEX frame draw. The layout params must already be
	 * FrameLayout.LayoutParams whenever imageView is set or a frame draws, since both cast them.
	 */
	public void updateButtonToImgResId(final int resId) {
		drawableAnimationEnabled = new AnimationDrawable();
		int ort = context.getResources().getConfiguration().orientation;

		// picks the btn_<type>_0<frame> background set
		int typeBtn = 3;
		// STOP uses set 1, START uses set 2, and every other type uses set 3.
		if (buttonType == Constants.ButtonType.START)
			typeBtn = 2;
		if (buttonType == Constants.ButtonType.STOP)
			typeBtn = 1;
		if (imageView != null) {
			imageView.setAlpha(_enabled ? 0.54f : 0.25f);
		}
		// Loads the nine-patch for each frame by resource name, e.g. set 3 frame index 0 gives
		// btn_3_01.
		for (int i = 0; i < halfSizeOfFrames; i++) {
			ninePatchDrawables[i] = (NinePatchDrawable) ContextCompat.getDrawable(context, context.getResources().getIdentifier("btn_" + typeBtn + "_0" + (i + 1), "drawable", context.getApplicationContext().getPackageName()));
		}
		int offset = px(2);
		String text = "";

		if (textView != null) {
			// The text is copied now, so later setText calls do not change what the frames measure
			// until the next rebuild.
			text = textView.getText().toString();
		}
		for (int i = 0; i < halfSizeOfFrames; i++) {
			final int tmp = i;
			final String finalText = text;
			Drawable drawable = new Drawable() {
				@Override
				public void draw(Canvas c) {
					// Width and height come from the layout params, not the canvas, so they must
					// hold real pixel sizes rather than MATCH_PARENT or WRAP_CONTENT.
					LayoutParams param = (LayoutParams) getLayoutParams();

					mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					mPiePaint.setStyle(Paint.Style.FILL);
					mPiePaint.setColor(Color.BLACK);

					Rect rdg = new Rect(0, 0, param.width, param.height);

					Drawable drawableStrear = ninePatchDrawables[tmp];
					drawableStrear.setBounds(rdg);

					drawableStrear.draw(c);

					if (buttonType == Constants.ButtonType.FILTER || buttonType == Constants.ButtonType.SEX) {

						mPiePaint.reset();
						mPiePaint.setStyle(Paint.Style.FILL);
						mPiePaint.setAntiAlias(true);
						mPiePaint.setTypeface(robotoMedium);
						// Text size in pixels from the dp fontSize, e.g. 14 dp at density 2 gives
						// 28 px.
						mPiePaint.setTextSize(px(fontSize));
						mPiePaint.setLinearText(true);

						int imgsize = Constants.AVATAR_WIDTH2;
						// getTextBounds overwrites rdg; that is harmless because the nine-patch
						// bounds were already set from it.
						mPiePaint.getTextBounds(finalText, 0, finalText.length(), rdg);
						float txtWidth = mPiePaint.measureText(finalText);

						// Text width is capped so text plus avatar fit: width 300, avatar 40,
						// density 2 gives a cap of 300 - 40 - 24 = 236.
						int t = param.width - imgsize - px(12);
						txtWidth = Math.min(txtWidth, t);
						imageHeight = imgsize;
						// the image sits right of the centered text and moves down with the frame index
						int shOffset = (int) (((param.width - imgsize) / 2 + txtWidth / 2) + px(4));
						// Vertical centering: height 80 with avatar 40 gives 20, so frame 0 draws
						// at y 20 and frame 4 at y 24, both raised by SHADOW_OFFSET_BOTTOM.
						int diff = (param.height - imageHeight) / 2;
						int yheigh = tmp + diff;
						int xwidth = shOffset;

						if (buttonType == Constants.ButtonType.FILTER || buttonType == Constants.ButtonType.SEX) {
							mPiePaint.setColor(Color.BLACK);
							mPiePaint.setStrokeWidth(1);
							mPiePaint.setAlpha(255);
							if (imgsize > 0) {
								try {
									// Decode or scale failures are swallowed. The frame then shows
									// no avatar, but FILTER still draws its border.
									c.drawBitmap(BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), resId), imgsize, imgsize), xwidth, yheigh - Constants.SHADOW_OFFSET_BOTTOM, mPiePaint);
								} catch (Exception e) {

								}

							}
							// Alpha 38 of 255 draws the border at about 15 percent opacity.
							mPiePaint.setAlpha(38);
							mPiePaint.setStyle(Paint.Style.STROKE);

							if (buttonType == Constants.ButtonType.FILTER) {// add image border
								// The radius is one dp smaller than half the avatar, so the ring
								// sits just inside the image edge.
								c.drawCircle(xwidth + (imgsize / 2), yheigh + (imgsize / 2) - Constants.SHADOW_OFFSET_BOTTOM, imgsize / 2 - px(1), mPiePaint);
							}

						}

					}

				}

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
			// Each frame gets animdur ms, though the frames are chosen by the ValueAnimators, not
			// by running the AnimationDrawable.
			drawableAnimationEnabled.addFrame(drawable, animdur);
		}

		if (imageView != null) {
			imageView.setAlpha(!_enabled ? 0.25f : 0.54f);
			FrameLayout.LayoutParams param = (LayoutParams) getLayoutParams();
			// Icon width for non-SEND buttons is the height without the border offset divided by
			// 1.6; SEND replaces it with its fixed icon size below.
			int w = (int) ((param.height - Constants.BORD_OFFSET_BUTTON) / 1.6f);
			int h = imageView.getMeasuredHeight();
			FrameLayout.LayoutParams imgParam = (LayoutParams) imageView.getLayoutParams();
			if (buttonType == Constants.ButtonType.SEND) {
				w = imgParam.width;
				h = imgParam.height;
			}
			// Centers the icon: width 300 and a 48 px icon give a left margin of 126, and the top
			// margin is raised by half the border offset.
			int diffw = (param.width - w) / 2;
			int diffh = (param.height - h) / 2 - Constants.BORD_OFFSET_BUTTON / 2;
			if (buttonType != Constants.ButtonType.SEND) {
				imgParam.width = h;
				imgParam.height = h;
			}
			imgParam.leftMargin = diffw;

			imgParam.topMargin = diffh;

		}

		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(drawableAnimationEnabled);
		} else {
			setBackgroundDrawable(drawableAnimationEnabled);
		}
	}

	public void animateButtonToStateWithReverse(final animationCallback callback) {
		Log.e("logapp1", " -- - " + getPaddingBottom());
		// When already pressed, this only releases, and callback runs after the release.
		if (_enabledDurAnim == 1) {
			animateButtonToState(false, new animationCallback() {
				@Override
				public void animationEnd() {
					callback.animationEnd();
				}
			});
			return;
		}
		// The padding values are captured once, so each step sets the top padding while left,
		// right and bottom stay fixed.
		final int leftp = getPaddingLeft();
		final int topp = getPaddingTop();
		final int rightp = getPaddingRight();
		final int bottomp = getPaddingBottom();

		// The reverse half steps frames 4 down to 0 and starts when the forward half ends;
		// callback runs only after it finishes.
		final ValueAnimator valueAnimatorR = ValueAnimator.ofInt(halfSizeOfFrames - 1, 0);
		valueAnimatorR.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int padding = ((Integer) animation.getAnimatedValue()).intValue();
				// Top padding here is the frame index plus its px value, e.g. frame 4 at density 2
				// gives 4 + 8 = 12.
				setPadding(leftp, padding + px(padding), rightp, bottomp);
				int i = ((Integer) animation.getAnimatedValue()).intValue();
				drawableAnimationEnabled.selectDrawable(i);
				Log.e("logapp1", " -----------  " + (bottomp + px(halfSizeOfFrames - 1) - px(((Integer) animation.getAnimatedValue()).intValue())));
			}
		});

		valueAnimatorR.setDuration(halfSizeOfFrames * animdur);

		valueAnimatorR.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				callback.animationEnd();
			}
		});

		// The forward half does not change _enabledDurAnim, so a later animateButtonToState call
		// still compares against the previous state.
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, halfSizeOfFrames - 1);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int padding = ((Integer) animation.getAnimatedValue()).intValue();

				setPadding(leftp, px(padding) + padding, rightp, bottomp);
				int i = ((Integer) animation.getAnimatedValue()).intValue();
				Log.e("logapp1", " -----------  " + (bottomp + px(halfSizeOfFrames - 1) - px(((Integer) animation.getAnimatedValue()).intValue())));
				drawableAnimationEnabled.selectDrawable(i);
			}
		});
		valueAnimator.setDuration(halfSizeOfFrames * animdur);
		valueAnimator.start();

		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				valueAnimatorR.start();
			}
		});

	}

	public void animateButtonToState(final boolean _enabled, final animationCallback callback) {
		final int leftp = getPaddingLeft();
		final int topp2 = getPaddingTop();

		final int rightp = getPaddingRight();
		final int bottomp = getPaddingBottom();
		// A request for the state already recorded skips the animation and calls callback at once.
		if (_enabledDurAnim == (_enabled ? 1 : 0)) {
			callback.animationEnd();
			return;
		}
		_enabledDurAnim = _enabled ? 1 : 0;

		Log.w("logapp1", "--------- animateButtonToState");
		if (drawableAnimationEnabled.isRunning()) {

			Log.d("logapp1", "drawableAnimationEnabled.isRunning()");
		}
		if (_enabled) {
			final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, halfSizeOfFrames - 1);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int padding = ((Integer) animation.getAnimatedValue()).intValue();

					// Top padding is px of the frame index, so at density 2 the content moves down
					// 0, 2, 4, 6 then 8 pixels.
					setPadding(leftp, px(padding), rightp, bottomp);
					int i = ((Integer) animation.getAnimatedValue()).intValue();
					drawableAnimationEnabled.selectDrawable(i);
				}
			});
			valueAnimator.setDuration(halfSizeOfFrames * animdur);
			valueAnimator.start();

			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					callback.animationEnd();
				}
			});
		} else {
			// Release runs the same frames backwards, 4 down to 0, bringing the top padding back
			// to zero.
			final ValueAnimator valueAnimator = ValueAnimator.ofInt(halfSizeOfFrames - 1, 0);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int padding = ((Integer) animation.getAnimatedValue()).intValue();

					setPadding(leftp, px(padding), rightp, bottomp);
					int i = ((Integer) animation.getAnimatedValue()).intValue();
					drawableAnimationEnabled.selectDrawable(i);
				}
			});
			valueAnimator.setDuration(halfSizeOfFrames * animdur);
			valueAnimator.start();

			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					callback.animationEnd();
				}
			});
		}

	}

	/**
	 * Converts dp to pixels with rounding; at density 1.5, px(2) gives 3 and px(4) gives 6.
	 */
	private int px(float size) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round(size * density);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Acts only when the value changes, so repeated calls neither rebuild the frames nor call
		// super again.
		if (_enabled != enabled) {
			_enabled = enabled;
			if (buttonType == Constants.ButtonType.SEND) {
				// SEND never draws the resId bitmap, so 0 is harmless here. The rebuild only
				// refreshes the icon alpha: 0.54 when enabled, 0.25 when disabled.
				updateButtonToImgResId(0);
			}
			super.setEnabled(enabled);
		}

	}

}
