/*
 * Builds and runs a full-screen ban notice from a server JSON object: a dimmed backdrop with a
 * white card that holds the offender's picture, an optional quoted message in a speech bubble, a
 * title, a reason link, a live countdown, the ban ID, a promotion line and a remove-ban button.
 * The constructor reads the JSON, builds the backdrop and card, then builds the children, and
 * finally starts a one-second countdown that rewrites the duration label. All children sit in one
 * FrameLayout card and are placed only through absolute margins. updateView recomputes those
 * margins from the screen size and orientation on creation and whenever it is called again. User
 * actions and ban expiry are reported through BanInteface.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BanInformationView extends BasePopupView {
    /**
     * Full-screen backdrop behind the card, created in createMainWindow.
     */
    private FrameLayout linLayoutBG;
    /**
     * The card itself; every label, the image, the bubble and the button are its direct children,
     * positioned by margins.
     */
    private FrameLayout linLayout;
    private static final int MARGIN = 50;
    /**
     * Screen size in pixels, refreshed by resetVisualconfig at the start of every updateView so a
     * rotation is picked up.
     */
    private int height;
    private int width;
    private AppCompatActivity act;
    private FrameLayout.LayoutParams banDurationLabelLayoutParams;
    private FrameLayout.LayoutParams banIdLabelLayoutParams;
    private FrameLayout.LayoutParams banTitleLabelLayoutParams;
    private FrameLayout.LayoutParams banReasonLabelLayoutParams;
    private FrameLayout.LayoutParams banPromoteLabelLayoutParams;
    private TextView banDurationLabel;
    private TextView banIdLabel;
    private TextView banTitleLabel;
    private TextView banPromoteLabel;
    private TextView banReasonLabel;
    private TextView badTextOfUser;
    /**
     * Shared with imageView: updateView edits this same object through
     * imageView.getLayoutParams().
     */
    private FrameLayout.LayoutParams linLayoutImageView;
    /**
     * Exists only for a text ban; read in updateView only under isTextBan.
     */
    private FrameLayout.LayoutParams linLayoutBadTextOfUser;
    private ImageView imageView;
    private FrameLayout.LayoutParams removeButtonLayoutParams;


    private LinearLayout layout;
    private UIButton removeButton;
    private Typeface robotoMedium;
    private Typeface robotoRegular;

    /**
     * Receives endBan when the countdown finishes, removeBanClick from the button and
     * reasonLinkClick from the reason label.
     */
    private BanInteface callback;
    private int maxSize = 0;
    private Context context;
    /**
     * True when the JSON carries a "Quote"; it switches the card colour, adds the bubble and
     * changes the image and label placement.
     */
    private boolean isTextBan = false;

    private JSONObject jsonObject;
    /**
     * Null if creating the timer threw, which is why cancelCountDown checks it.
     */
    private CountDownTimer countDownTimer;

    /**
     * The order of steps matters: isTextBan and badTextOfUser must exist before createMainWindow
     * picks the card colour, and act, context and jsonObject must be stored before
     * resetVisualconfig and createUI read them. createUI ends by calling updateView, which needs
     * the screen size from resetVisualconfig and the imageView built above.
     */
    public BanInformationView(final AppCompatActivity act, final Context context, JSONObject jsonObject, BanInteface callback) {
        super(context);
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        // Only a ban with a quoted message gets the bubble TextView; in every other case
        // badTextOfUser stays null.
        if (jsonObject.has("Quote")) {
            isTextBan = true;
            badTextOfUser = new TextView(context);
            badTextOfUser.setLineSpacing(px(2), 1);
            badTextOfUser.setTextColor(Constants.TEXT_COLOR_SELF_USER);
            badTextOfUser.setTypeface(robotoRegular);
            badTextOfUser.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // At most six lines of the quote are shown.
            badTextOfUser.setMaxLines(6);
            try {
                badTextOfUser.setText(jsonObject.getString("Quote"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.callback = callback;
        layout = new LinearLayout(context);
        this.act = act;
        this.context = context;
        this.jsonObject = jsonObject;
        resetVisualconfig();
        // Stays null when "Picture" is missing or is not valid Base64, so the image view is left
        // empty but is still added to the card.
        byte[] masBytesOfPict = null;
        try {
            masBytesOfPict = Base64.decode(jsonObject.getString("Picture"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        if (masBytesOfPict != null) {
            // BitmapFactory returns null for bytes it cannot decode, which just leaves the
            // ImageView blank.
            Bitmap bitmap = BitmapFactory.decodeByteArray(masBytesOfPict, 0, masBytesOfPict.length);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
        }
        createMainWindow();
        createUI();
        // A missing or non-integer "Duration" leaves 0 ms; CountDownTimer then calls onFinish at
        // once from start(), so endBan fires immediately.
        long durationMilis = 0;
        try {
            // The server value is in seconds; it is cast to long before multiplying so large
            // values don't overflow int, e.g. 3,000,000 s gives 3,000,000,000 ms.
            durationMilis = (long) jsonObject.getInt("Duration") * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Ticks once a second until the ban time runs out; each tick rewrites the duration
            // label, so the label must already exist from createUI.
            countDownTimer = new CountDownTimer(durationMilis, 1000) {
                @Override
                public void onTick(long millisLeft) {
                    // remaining time shown as hh:mm:ss
                    long hours = millisLeft / (60 * 60 * 1000);
                    // Worked example: 3,725,000 ms left gives 1 hour, 125,000 ms rest, 2 minutes,
                    // 5,000 ms rest and 5 seconds, so the label reads "01:02:05" after the
                    // Duration text.
                    long rest = millisLeft % (60 * 60 * 1000);
                    long minutes = rest / (60 * 1000);
                    rest = rest % (60 * 1000);
                    long seconds = rest / 1000;

                    String format = String.format("%s %02d:%02d:%02d", context.getString(R.string.Duration), hours, minutes, seconds);
                    banDurationLabel.setText(format);

                }

                @Override
                public void onFinish() {
                    // At the end only the zero time is shown, without the Duration prefix, and
                    // then the owner is told the ban is over.
                    banDurationLabel.setText("00:00:00");
                    callback.endBan();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the countdown when the card is dismissed before the ban ends, so it no longer holds the
     * card or calls endBan.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private void resetVisualconfig() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the real screen size in pixels from the activity's default display; this is the
        // basis for every margin in updateView.
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    /**
     * Converts dp to pixels by the screen density and rounds, e.g. 16 dp at density 3 gives 48 px,
     * and 130 dp at density 2.75 gives 357.5, rounded to 358.
     */
    @Override
    public int px(float dps) {
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(dps * scale);
    }

    /**
     * Recomputes every child's size and margins for the given orientation. Labels are stacked by
     * hand: each label's top margin is the previous label's top plus its measured height plus 16
     * dp, so a label must be measured before the one below it is placed. Finally the card is
     * measured as a whole to centre it vertically.
     */
    @Override
    public void updateView(int orientation, boolean needCrop) {

        Log.d("logapp", "update from ban info view");
        resetVisualconfig();

        final int paddingLitle = px(8);
        final int paddingMidle = px(12);
        final int paddingHighest = px(24);
        final int paddingBottom = px(6);
        final int distanceBetweenImageandText = px(12);
        final int standartLeftMargin = px(16);

        // Landscape puts the image at the left and the text column to its right; portrait puts the
        // image on top and the text below.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Side margin of the card, e.g. width 1920 at density 3 gives 240 + 21 = 261 px, so
            // the card is 1920 - 522 = 1398 px wide and the gap next to the image is (int)(261 *
            // 0.186311) = 48 px.
            final int margin = ((int) (width / 8.0) + px(7));

            final int allWidthOfElements = (width - margin * 2);
            final int marginBetweenImageAndText = (int) (margin * 0.186311);

            final boolean isTablet = MainActivity.isTablet;
            final int pedding = px(4);
            final int sizeOfBuble = px(10);
            final int cornerrad = px(2);
            // White speech-bubble background for the quote in landscape: a rounded body that
            // starts 6 dp below the top, plus a small triangle at the top-right corner that rises
            // above the body to point up at the image.
            Drawable myDrawable = new Drawable() {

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

                @Override
                public void draw(Canvas canvas) {

                    // The clip bounds are the bubble's own area, so the shape scales with whatever
                    // size the layout gives the TextView.
                    Rect rect = canvas.getClipBounds();
                    rect.top += px(6);
                    RectF rectF = new RectF(rect);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    canvas.drawRoundRect(rectF, cornerrad, cornerrad, paint);

                    // The triangle runs from the top-right corner down to 9 dp left and 8 dp down,
                    // then back along the right edge, overlapping the body's top edge.
                    Path path = new Path();
                    path.moveTo(rect.right, 0);
                    path.lineTo(rect.right - px(9), px(8));
                    path.lineTo(rect.right, px(8));
                    path.close();
                    canvas.drawPath(path, paint);

                }
            };
            if (isTextBan) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    badTextOfUser.setBackground(myDrawable);
                } else {
                    badTextOfUser.setBackgroundDrawable(myDrawable);
                }
                // The larger top padding keeps the text below the 6 dp gap and the tail at the top
                // of the bubble.
                badTextOfUser.setPadding(px(5), px(10), px(5), px(5));
            }
            banPromoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banDurationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banReasonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


            // The card keeps 16 dp above and below and the computed side margin on both sides.
            FrameLayout.LayoutParams linLaoutLP = (FrameLayout.LayoutParams) linLayout.getLayoutParams();
            linLaoutLP.setMargins(margin, standartLeftMargin, margin, standartLeftMargin);
            linLaoutLP.width = allWidthOfElements;

            FrameLayout.LayoutParams imagelp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            imagelp.gravity = Gravity.LEFT;
            // With a quote, the image is pushed 64 dp instead of 16 dp from the left when the
            // quote's one-line width is longer than 130 dp + 48 dp (534 px at density 3), which
            // leaves more room for a long bubble.
            if (isTextBan) {
                imagelp.width = px(130);
                imagelp.height = imagelp.width;


                int maxWidthOfTextInBuble = px(130) + standartLeftMargin * 3;
                badTextOfUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                // A zero measure spec is UNSPECIFIED, so the measured width is the text's natural
                // width, not a wrapped one.
                badTextOfUser.measure(0, 0);
                Log.e("logapp1", String.valueOf(badTextOfUser.getMeasuredWidth()));
                if (badTextOfUser.getMeasuredWidth() > maxWidthOfTextInBuble) {
                    imagelp.leftMargin = standartLeftMargin * 4;
                } else {
                    imagelp.leftMargin = standartLeftMargin;
                }
            } else {
                imagelp.width = px(130);
                imagelp.height = imagelp.width;
                imagelp.leftMargin = standartLeftMargin;
            }
            linLayout.measure(0, 0);
            imagelp.topMargin = standartLeftMargin;

            imageView.requestLayout();

            // Space right of the image for the bubble's text, e.g. 1398 - 390 - 48 = 960 px at
            // density 3.
            final int widthOfTextBan = allWidthOfElements - imagelp.width - marginBetweenImageAndText;
            // Width given to every label, e.g. without a quote at width 1920 and density 3: 1920 -
            // (390 + 48 + 48 + 48 + 522 + 24) = 840 px, so labels starting at 486 px end at 1326
            // px inside the 1398 px card.
            final int widthOfTextPromotion = width - (imagelp.width + marginBetweenImageAndText + imagelp.leftMargin + standartLeftMargin + margin * 2 + marginBetweenImageAndText / 2);
            final int widthOfButton = (int) (allWidthOfElements / 1.785f);

            final int widthMashureSpecBan = View.MeasureSpec.makeMeasureSpec(widthOfTextPromotion, View.MeasureSpec.EXACTLY);
            if (isTextBan) {
                linLayoutBadTextOfUser.gravity = Gravity.RIGHT;
                final int shouldBeWidthMashureSpec = View.MeasureSpec.makeMeasureSpec(widthOfTextBan, View.MeasureSpec.EXACTLY);
                // The bubble is measured at the allowed width to get its wrapped height, with no
                // limit on the height.
                badTextOfUser.measure(shouldBeWidthMashureSpec, 0);
                // Capped at 80% of the image height, e.g. at most 312 px for a 390 px image.
                linLayoutBadTextOfUser.height = (int) Math.min(imagelp.height * 0.8f, (float) badTextOfUser.getMeasuredHeight());
                // Centres the bubble on the image's bottom edge, e.g. top 48 and height 200 give
                // 48 - 100 + 390 = 338, so it spans 338 to 538 around the image bottom at 438.
                linLayoutBadTextOfUser.topMargin = (imagelp.topMargin - linLayoutBadTextOfUser.height / 2 + imagelp.height);
                linLayoutBadTextOfUser.leftMargin = standartLeftMargin;
                // With gravity RIGHT this puts the bubble's right edge 6 dp left of the image's
                // right edge, because the card has no padding.
                linLayoutBadTextOfUser.rightMargin = allWidthOfElements - imagelp.leftMargin - imagelp.width + paddingBottom;
            }
            // Labels are measured before their margins are set so each stacking step below uses
            // current heights.
            banDurationLabel.measure(widthMashureSpecBan, 0);
            banIdLabel.measure(widthMashureSpecBan, 0);
            banTitleLabel.measure(widthMashureSpecBan, 0);
            banReasonLabel.measure(widthMashureSpecBan, 0);
            banPromoteLabel.measure(widthMashureSpecBan, 0);

            // The text column starts 16 dp right of the image and 3 dp below its top; the
            // following lines stack reason, duration and ID under it.
            banTitleLabelLayoutParams.setMargins(imagelp.width + standartLeftMargin + imagelp.leftMargin, imagelp.topMargin + px(3), standartLeftMargin, 0);
            banReasonLabelLayoutParams.setMargins(banTitleLabelLayoutParams.leftMargin, banTitleLabel.getMeasuredHeight() + standartLeftMargin + banTitleLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banDurationLabelLayoutParams.setMargins(banReasonLabelLayoutParams.leftMargin, banReasonLabel.getMeasuredHeight() + standartLeftMargin + banReasonLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banIdLabelLayoutParams.setMargins(banDurationLabelLayoutParams.leftMargin, banDurationLabel.getMeasuredHeight() + standartLeftMargin + banDurationLabelLayoutParams.topMargin, standartLeftMargin, 0);

            // Without a quote, a promotion line that falls at least 16 dp below the image moves
            // left to the image's left edge, using the free space under the picture.
            if (!isTextBan) {
                banPromoteLabelLayoutParams.setMargins(banDurationLabelLayoutParams.leftMargin, banIdLabel.getMeasuredHeight() + standartLeftMargin + banIdLabelLayoutParams.topMargin, standartLeftMargin, 0);
                if (banPromoteLabelLayoutParams.topMargin >= imagelp.topMargin + imagelp.height + standartLeftMargin) {
                    banPromoteLabelLayoutParams.leftMargin = imagelp.leftMargin;
                }
            } else {
                banPromoteLabelLayoutParams.setMargins(banDurationLabelLayoutParams.leftMargin, banIdLabel.getMeasuredHeight() + standartLeftMargin + banIdLabelLayoutParams.topMargin, standartLeftMargin, 0);
            }
            // Button is the card width divided by 1.785 and centred, e.g. 1398 / 1.785 = 783 px
            // wide with a left margin of 699 - 391 = 308 px.
            removeButtonLayoutParams.width = widthOfButton;
            removeButtonLayoutParams.leftMargin = allWidthOfElements / 2 - removeButtonLayoutParams.width / 2;
            if (!MainActivity.isTablet) {
                removeButtonLayoutParams.height = px(61);
            } else {
                removeButtonLayoutParams.height = px(133);
            }
            if (isTextBan) {
                // The button goes 16 dp below whichever is lower, the promotion line or the
                // bubble.
                removeButtonLayoutParams.topMargin = Math.max((banPromoteLabel.getMeasuredHeight() + banPromoteLabelLayoutParams.topMargin) + standartLeftMargin, (linLayoutBadTextOfUser.height + linLayoutBadTextOfUser.topMargin) + standartLeftMargin);
            } else {
                // Without a quote, the button goes 32 dp below the promotion line or 16 dp below
                // the image, whichever is lower.
                removeButtonLayoutParams.topMargin = Math.max((banPromoteLabel.getMeasuredHeight() + banPromoteLabelLayoutParams.topMargin) + standartLeftMargin * 2, imagelp.height + imagelp.topMargin + standartLeftMargin);
            }


            removeButtonLayoutParams.bottomMargin = (standartLeftMargin - Constants.SHADOW_OFFSET_BOTTOM);
            // Measures the whole card after all margins are set and centres it, e.g. screen height
            // 1080 and card height 800 give a top margin of 140.
            linLayout.measure(0, 0);
            linLaoutLP.topMargin = (height - linLayout.getMeasuredHeight()) / 2;
            // A card that doesn't fit within 16 dp of each screen edge is pinned to the top, and
            // the button is anchored to the card's bottom.
            if (linLayout.getMeasuredHeight() >= height - standartLeftMargin * 2) {
                linLaoutLP.topMargin = 0;
                removeButtonLayoutParams.gravity = Gravity.BOTTOM;
            }
            removeButton.setTextSizeForce(16);
        } else {
            // Portrait proportions, e.g. width 1080 gives a 54 px side margin, a 972 px card, an
            // 83 px gap above the button and 45 px above and below the card.
            final int allMargin = width / 20;
            final int allWidthElements = (width - (allMargin * 2));
            final int marginBetweenImageAndBan = (int) (width / 30.0);
            final int marginTopOfButton = (int) (width / 13.0);
            final int marginStart = width / 24;

            final int pedding = px(4);
            final int sizeOfBuble = px(10);
            final int cornerrad = px(2);
            // Portrait bubble: the body leaves 6 dp free on the right, and a triangle at the
            // top-right corner points right, toward the image that sits on the right in this
            // layout.
            Drawable myDrawable = new Drawable() {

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

                @Override
                public void draw(Canvas canvas) {

                    Rect rect = canvas.getClipBounds();
                    RectF rectF = new RectF(rect.left, 0, rect.right - px(6), rect.bottom);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    canvas.drawRoundRect(rectF, cornerrad, cornerrad, paint);
                    Path path = new Path();
                    path.moveTo(rect.right - px(9), 0);
                    path.lineTo(rect.right, 0);
                    path.lineTo(rect.right - px(9), px(12));
                    path.close();
                    canvas.drawPath(path, paint);

                }
            };
            if (isTextBan) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    badTextOfUser.setBackground(myDrawable);
                } else {
                    badTextOfUser.setBackgroundDrawable(myDrawable);
                }
                // The extra right padding clears the 6 dp strip and the tail.
                badTextOfUser.setPadding(px(8), px(4), px(13), px(5));
                linLayoutBadTextOfUser.gravity = Gravity.RIGHT;
            }
            banPromoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banDurationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            banReasonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


            FrameLayout.LayoutParams linLaoutLP = (FrameLayout.LayoutParams) linLayout.getLayoutParams();
            linLaoutLP.setMargins(allMargin, marginStart, allMargin, marginStart);
            linLaoutLP.width = allWidthElements;

            FrameLayout.LayoutParams imagelp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            linLayout.measure(0, 0);
            // With a quote, the image sits at the right, 16 dp in from the edge, so the bubble can
            // sit at its left; otherwise it is placed by its left margin.
            if (isTextBan) {
                imagelp.width = px(130);
                imagelp.gravity = Gravity.RIGHT;
                imagelp.rightMargin = standartLeftMargin;
            } else {
                imagelp.width = px(130);
                imagelp.gravity = Gravity.LEFT;
            }
            imagelp.height = imagelp.width;
            imagelp.topMargin = standartLeftMargin;
            // Centres the image horizontally when gravity is LEFT, e.g. 486 - 195 = 291 px for a
            // 390 px image in a 972 px card.
            imagelp.leftMargin = allWidthElements / 2 - imagelp.width / 2;
            imageView.requestLayout();


            // Space left of the image for the bubble, e.g. 972 - 390 - 48 = 534 px.
            final int widthOfTextBan = allWidthElements - imagelp.width - standartLeftMargin;
            // Button width, e.g. 1080 - 216 - 108 = 756 px, placed 2 side margins (108 px) in from
            // the card edge.
            final int widthOfPromotion = width - allMargin * 2 * 2 - allMargin * 2;

            // All labels span the card minus 16 dp on each side, e.g. 972 - 96 = 876 px.
            final int widthMashureSpecBan = View.MeasureSpec.makeMeasureSpec(allWidthElements - standartLeftMargin * 2, View.MeasureSpec.EXACTLY);
            int distanceBetweenBottomAndImage = px(20);

            // First stacking pass. It uses the label heights from the last measure (zero on the
            // first call) and the bubble size from the previous call; the pass after the labels
            // are measured below redoes it with current values.
            if (isTextBan) {
                // The title starts 20 dp below the image or 20 dp + 3 dp below the bubble,
                // whichever is lower.
                banTitleLabelLayoutParams.setMargins(standartLeftMargin, Math.max((imagelp.topMargin + distanceBetweenBottomAndImage) + imagelp.height, (distanceBetweenBottomAndImage + px(3) + linLayoutBadTextOfUser.height + linLayoutBadTextOfUser.topMargin)), standartLeftMargin, 0);
            } else {
                banTitleLabelLayoutParams.setMargins(standartLeftMargin, (imagelp.topMargin + distanceBetweenBottomAndImage) + imagelp.height, standartLeftMargin, 0);
            }
            // On tablets the title is indented by two side margins, its top depends only on the
            // image, and its right margin equals the image's left margin.
            if (MainActivity.isTablet) {
                banTitleLabelLayoutParams.setMargins(allMargin * 2, (imagelp.topMargin + distanceBetweenBottomAndImage) + imagelp.height, imagelp.leftMargin, 0);
            }
            banReasonLabelLayoutParams.setMargins(standartLeftMargin, banTitleLabel.getMeasuredHeight() + standartLeftMargin + banTitleLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banDurationLabelLayoutParams.setMargins(standartLeftMargin, banReasonLabel.getMeasuredHeight() + standartLeftMargin + banReasonLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banIdLabelLayoutParams.setMargins(standartLeftMargin, banDurationLabel.getMeasuredHeight() + standartLeftMargin + banDurationLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banPromoteLabelLayoutParams.setMargins(standartLeftMargin, banIdLabel.getMeasuredHeight() + standartLeftMargin + banIdLabelLayoutParams.topMargin, standartLeftMargin, 0);

            if (MainActivity.isTablet) {

                banReasonLabelLayoutParams.setMargins(allMargin * 2, banTitleLabel.getMeasuredHeight() + standartLeftMargin + banTitleLabelLayoutParams.topMargin, allMargin * 2, 0);
                banDurationLabelLayoutParams.setMargins(allMargin * 2, banReasonLabel.getMeasuredHeight() + standartLeftMargin + banReasonLabelLayoutParams.topMargin, allMargin * 2, 0);
                banIdLabelLayoutParams.setMargins(allMargin * 2, banDurationLabel.getMeasuredHeight() + standartLeftMargin + banDurationLabelLayoutParams.topMargin, allMargin * 2, 0);
                banPromoteLabelLayoutParams.setMargins(allMargin * 2, banIdLabel.getMeasuredHeight() + standartLeftMargin + banIdLabelLayoutParams.topMargin, allMargin * 2, 0);
            }
            linLayout.measure(0, 0);
            if (isTextBan) {
                badTextOfUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                final int shouldBeWidthMashureSpec = View.MeasureSpec.makeMeasureSpec(widthOfTextBan, View.MeasureSpec.EXACTLY);
                badTextOfUser.measure(shouldBeWidthMashureSpec, 0);
                // The bubble is at most 1.2 times the image height and starts 7 dp below the image
                // top.
                linLayoutBadTextOfUser.height = (int) Math.min(imagelp.height * 1.2f, (float) badTextOfUser.getMeasuredHeight());
                linLayoutBadTextOfUser.topMargin = (imagelp.topMargin + px(7));
                linLayoutBadTextOfUser.leftMargin = standartLeftMargin;
                // With gravity RIGHT on the image and a right margin equal to the image width, the
                // bubble ends where the image area begins.
                linLayoutBadTextOfUser.rightMargin = imagelp.width;
            }
            // Fresh measurements at the full label width; the repeated margin code below uses them
            // so the stacking matches the text as it wraps now.
            banDurationLabel.measure(widthMashureSpecBan, 0);
            banIdLabel.measure(widthMashureSpecBan, 0);
            banTitleLabel.measure(widthMashureSpecBan, 0);
            banReasonLabel.measure(widthMashureSpecBan, 0);
            banPromoteLabel.measure(widthMashureSpecBan, 0);


            if (isTextBan) {
                banTitleLabelLayoutParams.setMargins(standartLeftMargin, Math.max((imagelp.topMargin + distanceBetweenBottomAndImage) + imagelp.height, px(3) + (distanceBetweenBottomAndImage) + linLayoutBadTextOfUser.height + linLayoutBadTextOfUser.topMargin), standartLeftMargin, 0);
            } else {
                banTitleLabelLayoutParams.setMargins(standartLeftMargin, (imagelp.topMargin + distanceBetweenBottomAndImage) + imagelp.height, standartLeftMargin, 0);
            }
            if (MainActivity.isTablet) {
                banTitleLabelLayoutParams.setMargins(allMargin * 2, (imagelp.topMargin + distanceBetweenBottomAndImage) + imagelp.height, imagelp.leftMargin, 0);
            }
            banReasonLabelLayoutParams.setMargins(standartLeftMargin, banTitleLabel.getMeasuredHeight() + standartLeftMargin + banTitleLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banDurationLabelLayoutParams.setMargins(standartLeftMargin, banReasonLabel.getMeasuredHeight() + standartLeftMargin + banReasonLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banIdLabelLayoutParams.setMargins(standartLeftMargin, banDurationLabel.getMeasuredHeight() + standartLeftMargin + banDurationLabelLayoutParams.topMargin, standartLeftMargin, 0);
            banPromoteLabelLayoutParams.setMargins(standartLeftMargin, banIdLabel.getMeasuredHeight() + standartLeftMargin + banIdLabelLayoutParams.topMargin, standartLeftMargin, 0);

            if (MainActivity.isTablet) {

                banReasonLabelLayoutParams.setMargins(allMargin * 2, banTitleLabel.getMeasuredHeight() + standartLeftMargin + banTitleLabelLayoutParams.topMargin, allMargin * 2, 0);
                banDurationLabelLayoutParams.setMargins(allMargin * 2, banReasonLabel.getMeasuredHeight() + standartLeftMargin + banReasonLabelLayoutParams.topMargin, allMargin * 2, 0);
                banIdLabelLayoutParams.setMargins(allMargin * 2, banDurationLabel.getMeasuredHeight() + standartLeftMargin + banDurationLabelLayoutParams.topMargin, allMargin * 2, 0);
                banPromoteLabelLayoutParams.setMargins(allMargin * 2, banIdLabel.getMeasuredHeight() + standartLeftMargin + banIdLabelLayoutParams.topMargin, allMargin * 2, 0);
            }
            // Promotion label is measured again after its final margins; its height sets the
            // button position.
            banPromoteLabel.measure(widthMashureSpecBan, 0);


            removeButtonLayoutParams.width = widthOfPromotion;
            if (!MainActivity.isTablet) {
                removeButtonLayoutParams.height = px(62);
            } else {
                removeButtonLayoutParams.height = px(133);
            }
            removeButtonLayoutParams.leftMargin = allMargin * 2;

            // Button goes a fixed 1/13 of the screen width below the promotion line.
            removeButtonLayoutParams.topMargin = (banPromoteLabel.getMeasuredHeight() + banPromoteLabelLayoutParams.topMargin) + marginTopOfButton;
            removeButtonLayoutParams.bottomMargin = (standartLeftMargin - Constants.SHADOW_OFFSET_BOTTOM);
            linLayout.measure(0, 0);
            // Portrait places the card at a quarter of the free height rather than the middle,
            // e.g. (1920 - 1400) / 4 = 130.
            linLaoutLP.topMargin = (height - linLayout.getMeasuredHeight()) / 4;
            // The same overflow rule as landscape, with the portrait top margin as the limit.
            if (linLayout.getMeasuredHeight() >= height - marginStart * 2) {
                linLaoutLP.topMargin = 0;
                removeButtonLayoutParams.gravity = Gravity.BOTTOM;
            }
            removeButton.setTextSizeForce(16);
        }

    }

    /**
     * Adds the card's children in drawing order (image, bubble, labels, button) and then runs the
     * first layout. Each label's params object is kept in a field; FrameLayout.addView keeps the
     * params already on the view, so later edits to these fields move the views.
     */
    private void createUI() {

        // The 50 dp height here is a starting value that updateView replaces with the 130 dp
        // square size.
        linLayoutImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px(50));
        linLayout.addView(imageView, linLayoutImageView);


        if (isTextBan) {
            linLayoutBadTextOfUser = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            linLayout.addView(badTextOfUser, linLayoutBadTextOfUser);
        }

        banIdLabel = new TextView(context);
        banIdLabel.setTextColor(Constants.TEXT_COLOR_87);
        banIdLabel.setTypeface(robotoRegular);
        try {
            banIdLabel.setText("ID:" + jsonObject.getString("BanId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        banIdLabelLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        banIdLabel.setLayoutParams(banIdLabelLayoutParams);
        banIdLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        linLayout.addView(banIdLabel);

        banDurationLabel = new TextView(context);
        banDurationLabel.setMaxLines(2);
        banDurationLabel.setTextColor(Constants.TEXT_COLOR_87);
        banDurationLabel.setTypeface(robotoRegular);
        // Starts as the Duration text alone; the timer's first tick adds the time.
        banDurationLabel.setText(R.string.Duration);
        banDurationLabelLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        banDurationLabel.setLayoutParams(banDurationLabelLayoutParams);
        linLayout.addView(banDurationLabel);

        banTitleLabel = new TextView(context);
        banTitleLabel.setMaxLines(4);
        banTitleLabel.setTypeface(robotoMedium);
        banTitleLabel.setTextColor(Constants.TEXT_COLOR_87);
        banTitleLabel.setText(R.string.you_have_been_banned_from_chat);
        banTitleLabelLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        banTitleLabel.setLayoutParams(banTitleLabelLayoutParams);
        linLayout.addView(banTitleLabel);

        banReasonLabel = new TextView(context);
        // The whole reason label is tappable, not only the underlined part.
        banReasonLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.reasonLinkClick();
            }
        });
        banReasonLabel.setTextColor(Constants.TEXT_COLOR_87);
        banReasonLabel.setMaxLines(4);
        banReasonLabel.setTypeface(robotoRegular);
        String currentReason = "";
        try {
            // The reason text is looked up by the resource name "reason_" followed by the server
            // code. A missing field or a code without a string leaves the reason empty.
            String identifate = "reason_" + jsonObject.getInt("Reason");
            currentReason = context.getResources().getString(context.getResources().getIdentifier(identifate, "string", context.getPackageName()));
        } catch (JSONException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Only the reason after "Reason " is underlined and coloured, like a link. Start is the
        // label's length plus the space, e.g. a seven-character label gives 8; with an empty
        // reason the spans cover nothing.
        SpannableString currentReasonSS = new SpannableString(context.getString(R.string.Reason) + " " + currentReason);
        int start = context.getString(R.string.Reason).length() + 1;
        currentReasonSS.setSpan(new UnderlineSpan(), start, currentReasonSS.length(), 0);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Constants.REPORT_ABUSE_COLOR);
        currentReasonSS.setSpan(fcs, start, currentReasonSS.length(), 0);
        banReasonLabel.setText(currentReasonSS);

        banReasonLabelLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        banReasonLabel.setLayoutParams(banReasonLabelLayoutParams);
        linLayout.addView(banReasonLabel);

        banPromoteLabel = new TextView(context);
        banPromoteLabel.setTypeface(robotoRegular);
        banPromoteLabel.setMaxLines(4);
        banPromoteLabel.setTextColor(Constants.TEXT_COLOR_87);
        banPromoteLabel.setText(R.string.you_can_return_to_the_chat_immediately_by_paying_for_unban);
        banPromoteLabelLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        banPromoteLabel.setLayoutParams(banPromoteLabelLayoutParams);
        linLayout.addView(banPromoteLabel);

        // The 66 dp height is replaced by updateView with 61, 62 or 133 dp depending on
        // orientation and tablet.
        removeButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, px(66));
        removeButton = new UIButton(context, Constants.ButtonType.START);
        removeButton.setEnabled(true);
        removeButton.setText(context.getString(R.string.remove_ban).toUpperCase());
        removeButton.setTextColor(Color.WHITE);
        removeButton.setTypeface(robotoMedium);
        removeButton.setLayoutParams(removeButtonLayoutParams);
        removeButton.setPadding(0, 0, 0, Constants.BORD_OFFSET_BUTTON);
        linLayout.addView(removeButton);
        removeButton.animateButtonToState(false, new UIButton.animationCallback() {
            @Override
            public void animationEnd() {

            }
        });

        removeButton.setShadowLayer(px(2), 0, 1, Constants.GREEN_SHADOW_BUTTON);
        // Each tap runs the button's press animation and reports removeBanClick straight away,
        // without waiting for the animation.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeButton.animateButtonToStateWithReverse(new UIButton.animationCallback() {
                    @Override
                    public void animationEnd() {

                    }
                });
                callback.removeBanClick();
            }
        });
        // The first layout runs only after every child and params object exists, since updateView
        // reads all of them.
        updateView(act.getResources().getConfiguration().orientation, false);

    }

    /**
     * Builds the two top-level layers: a dimmed backdrop and the card above it. It must run before
     * createUI, which adds children to the card.
     */
    private void createMainWindow() {
        linLayoutBG = new FrameLayout(context);
        // The backdrop is clickable and takes focus, so touches that miss the card are consumed by
        // it rather than passed to whatever is below the popup.
        linLayoutBG.setFocusableInTouchMode(true);
        linLayoutBG.setClickable(true);
        // Black at 80% opacity, so the screen behind stays faintly visible.
        linLayoutBG.setBackgroundColor(Color.BLACK);
        linLayoutBG.setAlpha(0.8f);
        LinearLayout.LayoutParams linLayoutBGLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Added first, so the card added later is drawn above it.
        addView(linLayoutBG, linLayoutBGLP);
        linLayoutBG.requestFocus();


        linLayout = new FrameLayout(context);
        // Uses isTextBan, which the constructor sets before this call; a quote card uses the
        // shared background colour so the white bubble stands out, any other card is white.
        if (isTextBan) {
            linLayout.setBackgroundColor(Constants.BACKGRUND_COLOR);
        } else {
            linLayout.setBackgroundColor(Color.WHITE);
        }
        linLayout.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams clayoutLP =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal centring as a starting value; updateView then sets the card's margins and
        // width directly.
        clayoutLP.gravity = Gravity.CENTER_HORIZONTAL;

        linLayout.setLayoutParams(clayoutLP);

        linLayout.setPadding(0, 0, 0, 0);
        addView(linLayout);
        linLayout.setFocusable(true);
    }

    /**
     * Callbacks from the card to its owner: endBan comes from the timer's onFinish, removeBanClick
     * from the button and reasonLinkClick from the reason label.
     */
    public interface BanInteface {
        public void endBan();

        public void removeBanClick();

        public void reasonLinkClick();
    }
}
