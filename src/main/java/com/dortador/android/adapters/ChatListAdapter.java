/*
 * Builds the rows of a chat list in code, one per message record, choosing among five row layouts
 * by sender type (other, self, anything else treated as system) and by the message's showExtInfo
 * flag. getView creates a FrameLayout row with hand-drawn bubble, tail and avatar-ring drawables
 * only when no recycled view is given, stores a holder in the row's tag, and then rebinds text,
 * translation spans, avatar and the waiting indicator on every call. getItemViewType gives each
 * message one of five type ids, so the list hands getView only a convertView built for the same
 * kind of row, which is what lets each getTag cast succeed. The width in parentSize must be set
 * before rows are bound, because bubble widths and the right-alignment of own messages are
 * computed from it. The orientation from setOrienation only changes line spacing in rows built
 * after it is set.
 */
package com.dortador.android.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;
import com.evvorix.ChatMessageInfo;
import com.syvitra.TextSizeManager;
import com.utils.CustomTypeFaceSpan;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.BallPulseSyncIndicator;

import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter {
    /**
     * Top padding of a row in pixels; getView overwrites it with px(4) on every call, so the value
     * passed to the constructor only lasts until the first row is bound.
     */
    private int paddLine = 0;
    /**
     * Same list that is handed to ArrayAdapter; getCount, getItem and getItemViewType read it
     * directly by index.
     */
    private ArrayList<ChatMessageInfo> messages;
    /**
     * Compared with Configuration.ORIENTATION_LANDSCAPE; it starts at 0, so rows use the
     * non-landscape line spacing until setOrienation is called.
     */
    private int orientation;
    private Context context;
    /**
     * Its x is the list width in pixels, the basis for bubbleWidthMax and for the left margin that
     * right-aligns own messages.
     */
    private Point parentSize;
    /**
     * Both typefaces are loaded from assets once here and reused by every row, both as the
     * TextView typeface and inside the typeface spans of translated messages.
     */
    private Typeface robotoRegular;
    private Typeface robotoMedium;


    /**
     * Converts dp to pixels with the display density and rounds to the nearest int; for example at
     * density 2.0 px(4) is 8, and at density 1.5 px(3) is 4.5, which rounds to 5.
     */
    public int px(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The resource id 0 goes to ArrayAdapter because every row is built in code by getView rather
     * than inflated.
     */
    public ChatListAdapter(Context context, ArrayList<ChatMessageInfo> messages, Point parentSize, int paddLine) {
        super(context, 0, messages);
        this.context = context;
        this.messages = messages;
        this.parentSize = parentSize;
        this.paddLine = paddLine;
        robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Stores the new size only; rows already on screen keep their old margins until getView binds
     * them again.
     */
    public void updateParentSize(Point parentSize) {
        this.parentSize = parentSize;
    }

    @Override
    public int getCount() {
        // Counts the backing list directly, so the list length defines how many rows are shown.
        return messages.size();
    }

    @Override
    public Object getItem(int pos){
        // Returns the raw record; getView and the grouping check cast it back to ChatMessageInfo.
        return messages.get(pos);
    }

    /**
     * Line spacing is applied only where a row is first built, so a change here reaches rows
     * created afterwards, not recycled ones.
     */
    public void setOrienation (final int orientation) {
        this.orientation = orientation;
    }


    /**
     * Runs once per visible row; the creation branches run only for a null convertView, while the
     * binding after each branch runs every time and must reset any state a recycled row may carry
     * over from its previous message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessageInfo item = (ChatMessageInfo) getItem(position);


        // A recycled row is reused as is; each creation branch replaces this with a fresh
        // FrameLayout.
        FrameLayout layout = (FrameLayout) convertView;
        ChatViewHolderOther chatViewHolderOther;
        ChatViewHolderOtherNotVis chatViewHolderOtherNotVis;
        final ChatViewHolderSelf chatViewHolderSelf;
        ChatViewHolderSelfNotVis chatViewHolderSelfNotVis;
        // Left null except in the system branch, so the grouping step at the end uses it to tell
        // whether this row is a system row.
        ChatViewHolderSys chatViewHolderSys = null;

        int layoutWidth = parentSize.x / 3;

        // All sizes below are dp converted to pixels; at density 2.0 they are 6, 8, 16, 6, 10, 18,
        // 2 and 4 pixels in order.
        final int minCircleCradient = px(3);
        final int bubbleMargin = px(4);
        final int circleTextSpace = px(8);
        final int circleTextTopMargin = px(3);
        final int circleTextDownMargin = px(5);
        final int circleTextHoriMargin = px(9);
        final int lockImageHeight = px(1);
        final int radiusCursor = px(2);

        // Widest bubble, the list width minus twice the horizontal text padding; with a width of
        // 1080 and density 2.0 that is 1080 - 18 - 18 = 1044.
        final int bubbleWidthMax = parentSize.x - circleTextHoriMargin - circleTextHoriMargin;

        paddLine = px(4);

        // Edge length of the square that holds the bubble tail; 9dp is 18 pixels at density 2.0.
        int triangleSide = px(9);
        // setLineSpacing takes this as extra pixels, not dp, so landscape rows get 6 raw pixels
        // between lines and others 3.
        int lineSpacingTextView = orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3;

        // Read from a static field on every bind, so a size change there reaches recycled rows at
        // their next bind through the setTextSize calls below.
        int fontSizeForChatListAdatper = TextSizeManager.fontSizeForChatListAdatper;

        // Used directly as a pixel size for the avatar, the ring and the flag image.
        int avatarWidth = Constants.AVATAR_WIDTH;

        //OTHER:
        if (item.userType == Constants.UserType.OTHER) {
            // Messages from the other side with extended info get the full row: avatar, ring, tail
            // triangle and bubble; without it only the bubble is built.
            if (item.showExtInfo) {

                // Copied into a final local so the anonymous drawable can read it when it draws.
                final int cradius = radiusCursor;

                // A non-null convertView here was built by this same branch, since getItemViewType
                // gives every OTHER message with showExtInfo type 4.
                if (convertView == null) {

                    // Bubble background: fills the text view's clip bounds with a rounded
                    // rectangle of corner radius radiusCursor in the other-user bubble color; the
                    // top is forced to 0.
                    Drawable shape = new Drawable(){
                        @Override
                        public void draw(final Canvas canvas) {
                            Rect shapeRect = canvas.getClipBounds();

                            // Bounds come from the canvas clip rather than getBounds, so the fill
                            // follows whatever area the view lets the background draw into.
                            RectF shapeRectF = new RectF(shapeRect.left, 0, shapeRect.right, shapeRect.bottom);
                            Paint tempPaint = new Paint();
                            tempPaint.setAntiAlias(true);
                            tempPaint.setStyle(Paint.Style.FILL);
                            tempPaint.setColor(Constants.TEXT_COLOR_OTHER_USER_BUBBLE);
                            canvas.drawRoundRect(shapeRectF, cradius, cradius, tempPaint);

                        }

                        // Alpha and color filter requests are ignored and opacity is reported as
                        // UNKNOWN; the bubble color and alpha come only from the paint inside
                        // draw.
                        @Override
                        public void setAlpha(int alpha) {
                        }

                        @Override
                        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.UNKNOWN;
                        }
                    };

                    // Tail: a white right triangle with corners at (0,0), (side,0) and
                    // (side,side), filling the upper-right half of its square so its vertical edge
                    // meets the bubble's left side at the top.
                    Drawable triangle = new Drawable(){
                        @Override
                        public void draw(final Canvas canvas) {

                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.WHITE);

                            Path trianglePath = new Path();
                            trianglePath.moveTo(0, 0);
                            trianglePath.lineTo(triangleSide, 0);
                            trianglePath.lineTo(triangleSide, triangleSide);
                            trianglePath.close();

                            canvas.drawPath(trianglePath, paint);

                        }

                        @Override
                        public void setAlpha(int alpha) {
                        }

                        @Override
                        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.UNKNOWN;
                        }
                    };


                    chatViewHolderOther = new ChatViewHolderOther();
                    layout = new FrameLayout(context);
                    // Wrap-content row; the list sizes it to its children plus the padding set
                    // during binding.
                    layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    chatViewHolderOther.textView = new TextView(context);
                    chatViewHolderOther.triangl = new ImageView(context);
                    chatViewHolderOther.triangl.setImageDrawable(triangle);

                    // The tail sits just right of the avatar, at avatarWidth + minCircleCradient
                    // from the left, at the top of the row.
                    LayoutParams layoutParamTriangle = new LayoutParams(triangleSide, triangleSide);
                    layoutParamTriangle.leftMargin = avatarWidth + minCircleCradient;
                    layoutParamTriangle.topMargin = 0;
                    // Children are added in drawing order, so the tail is drawn first and the
                    // bubble added last is drawn over the part of the tail it overlaps.
                    layout.addView(chatViewHolderOther.triangl, layoutParamTriangle);


                    chatViewHolderOther.avatar = new ImageView(context);
                    // Square avatar, inset from the left by minCircleCradient.
                    LayoutParams layoutParamAv = new LayoutParams(avatarWidth, avatarWidth);
                    layoutParamAv.leftMargin = minCircleCradient;
                    layoutParamAv.topMargin = 0;

                    layout.addView(chatViewHolderOther.avatar, layoutParamAv);

                    chatViewHolderOther.circleImageView = new ImageView(context);
                    // Same square and position as the avatar, stacked on top of it only to carry
                    // the ring drawable as its background.
                    LayoutParams layoutParamLock = new LayoutParams(avatarWidth, avatarWidth);
                    layoutParamLock.leftMargin = minCircleCradient;
                    layoutParamLock.topMargin = 0;

                    layout.addView(chatViewHolderOther.circleImageView, layoutParamLock);

                    // Ring: a 1-pixel black stroke with alpha 38 of 255, centred in the avatar
                    // square; the radius is half the width minus px(1) so the stroke stays inside
                    // the square, e.g. avatarWidth 80 at density 2.0 gives centre 40 and radius
                    // 38.
                    Drawable border = new Drawable(){
                        @Override
                        public void draw(final Canvas canvas) {
                            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                            p.setColor(Color.BLACK);
                            p.setStyle(Paint.Style.STROKE);
                            p.setAntiAlias(true);
                            p.setStrokeWidth(1f);
                            p.setAlpha(38);
                            canvas.drawCircle(avatarWidth / 2, avatarWidth / 2, avatarWidth / 2 - px(1), p);

                        }

                        @Override
                        public void setAlpha(int alpha) {
                        }

                        @Override
                        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.UNKNOWN;
                        }
                    };

                    // setBackground exists from API 16 (JELLY_BEAN); older versions use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chatViewHolderOther.circleImageView.setBackground(border);
                    } else {
                        chatViewHolderOther.circleImageView.setBackgroundDrawable(border);
                    }

                    LayoutParams layoutParamText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The bubble starts after the avatar and tail minus the corner radius, so it
                    // overlaps the tail by radiusCursor and the rounded corner does not leave a
                    // gap; with avatarWidth 80 at density 2.0 that is 80 + 6 + 18 - 4 = 100.
                    layoutParamText.leftMargin = avatarWidth + minCircleCradient + triangleSide - radiusCursor;
                    // Keeps the bubble away from the right edge by the same tail width as on the
                    // left, so a wrapped bubble stays symmetric.
                    layoutParamText.rightMargin = bubbleMargin + triangleSide - radiusCursor;

                    layoutParamText.topMargin = 0;

                    chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderOther.textView.setTypeface(robotoRegular);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chatViewHolderOther.textView.setBackground(shape);
                    } else {
                        chatViewHolderOther.textView.setBackgroundDrawable(shape);
                    }

                    chatViewHolderOther.textView.setTextColor(Constants.TEXT_COLOR_OTHER_USER);
                    chatViewHolderOther.textView.setLineSpacing(lineSpacingTextView, 1f);
                    // Inner padding of the text inside the bubble; the extra bottom padding leaves
                    // room under the last line.
                    chatViewHolderOther.textView.setPadding(circleTextHoriMargin, circleTextTopMargin, circleTextHoriMargin, circleTextDownMargin);

                    layout.addView(chatViewHolderOther.textView, layoutParamText);
                    // The holder travels with the row so a recycled row can be rebound without
                    // searching its children.
                    layout.setTag(chatViewHolderOther);

                } else {
                    // Recycled row: reuse the holder stored when the row was built.
                    chatViewHolderOther = (ChatViewHolderOther) convertView.getTag();
                }


                try {
                    // Looks up the flag drawable named by the record; a null countryInfo throws a
                    // NullPointerException, which the catch turns into the default avatar.
                    int resID = context.getResources().getIdentifier(item.countryInfo.emojiFileName, "drawable", context.getApplicationContext().getPackageName());
                    chatViewHolderOther.avatar.setImageResource(resID);
                } catch (Exception ex) {
                    if (MainActivity.isTablet) {
                        chatViewHolderOther.avatar.setImageResource(R.drawable.avatar_ometv);
                    } else {
                        chatViewHolderOther.avatar.setImageResource(R.drawable.avatar_ometv);
                    }
                }

                // The first row of a group gets full top padding; rows built without extended info
                // use half of it.
                layout.setPadding(0, paddLine, 0, 0);

                // TRANSLATED shows the original and its translation on two lines.
                // messageTextTranslated must not be null, or the SpannableString constructor
                // throws.
                if (item.state == Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED) {
                    chatViewHolderOther.textView.setText(item.messageText);

                    final SpannableString messageOriginal = new SpannableString(item.messageText);
                    final SpannableString messageTranslate = new SpannableString(item.messageTextTranslated);

                    // The original and the translation are joined by a newline; for "hi" and
                    // "hola" the text is "hi\nhola", length 7, and startPos is 2, so the later
                    // spans cover "\nhola".
                    final SpannableString messageWithTranslate = new SpannableString(String.format(
                            "%s\n%s", item.messageText, item.messageTextTranslated));
                    int end = messageWithTranslate.length();
                    int startPos = messageOriginal.length();

                    chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderOther.textView.setTypeface(robotoRegular);

                    // AbsoluteSizeSpan's int constructor takes pixels, hence px(); this span and
                    // the medium typeface span cover the whole text, including the original.
                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoMedium), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Set after the whole-text spans, these shrink the translation range by 2dp
                    // and switch it to the regular typeface, so the original reads larger and
                    // medium, the translation smaller and regular.
                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper) - px(2)), startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoRegular), startPos, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolderOther.textView.setText(messageWithTranslate);


                } else {
                    // Any other state shows the plain message, which also replaces spanned text a
                    // recycled row may still hold.
                    chatViewHolderOther.textView.setTypeface(robotoRegular);
                    chatViewHolderOther.textView.setText(item.messageText);
                    chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                }
                // Reapplied after every branch so the current static font size always reaches a
                // recycled row.
                chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);


            } else {

                // Continuation bubble: no avatar, ring or tail, but the same left margin as the
                // full row so it lines up under the previous bubble.
                if (convertView == null) {

                    final int cradius = radiusCursor;

                    // Same rounded fill in the other-user bubble color as the full row.
                    Drawable shape = new Drawable(){
                        @Override
                        public void draw(final Canvas canvas) {
                            Rect shapeRect = canvas.getClipBounds();
                            RectF shapeRectF = new RectF(shapeRect.left, 0, shapeRect.right, shapeRect.bottom);
                            Paint tempPaint = new Paint();
                            tempPaint.setAntiAlias(true);
                            tempPaint.setStyle(Paint.Style.FILL);
                            tempPaint.setColor(Constants.TEXT_COLOR_OTHER_USER_BUBBLE);
                            canvas.drawRoundRect(shapeRectF, cradius, cradius, tempPaint);

                        }

                        @Override
                        public void setAlpha(int alpha) {
                        }

                        @Override
                        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.UNKNOWN;
                        }
                    };

                    chatViewHolderOtherNotVis = new ChatViewHolderOtherNotVis();
                    layout = new FrameLayout(context);
                    layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    chatViewHolderOtherNotVis.textView = new TextView(context);
                    LayoutParams layoutParamText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParamText.leftMargin = avatarWidth + minCircleCradient + triangleSide - radiusCursor;
                    layoutParamText.rightMargin = bubbleMargin + triangleSide - radiusCursor;

                    layoutParamText.topMargin = 0;

                    chatViewHolderOtherNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderOtherNotVis.textView.setTypeface(robotoRegular);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chatViewHolderOtherNotVis.textView.setBackground(shape);
                    } else {
                        chatViewHolderOtherNotVis.textView.setBackgroundDrawable(shape);
                    }

                    chatViewHolderOtherNotVis.textView.setTextColor(Constants.TEXT_COLOR_OTHER_USER);
                    chatViewHolderOtherNotVis.textView.setLineSpacing(lineSpacingTextView, 1f);
                    chatViewHolderOtherNotVis.textView.setPadding(circleTextHoriMargin, circleTextTopMargin, circleTextHoriMargin, circleTextDownMargin);

                    layout.addView(chatViewHolderOtherNotVis.textView, layoutParamText);
                    // Stored for reuse when a later OTHER message without extended info receives
                    // this row.
                    layout.setTag(chatViewHolderOtherNotVis);

                } else {
                    chatViewHolderOtherNotVis = (ChatViewHolderOtherNotVis) convertView.getTag();
                }

                // Half padding keeps bubbles of one group closer together; with paddLine 8 the gap
                // is 4 pixels.
                layout.setPadding(0, paddLine / 2, 0, 0);


                // Same two-line layout as the full row; messageTextTranslated must not be null
                // here either.
                if (item.state == Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED) {
                    chatViewHolderOtherNotVis.textView.setText(item.messageText);

                    final SpannableString messageOriginal = new SpannableString(item.messageText);
                    final SpannableString messageTranslate = new SpannableString(item.messageTextTranslated);

                    final SpannableString messageWithTranslate = new SpannableString(String.format(
                            "%s\n%s", item.messageText, item.messageTextTranslated));

                    int end = messageWithTranslate.length();
                    int startPos = messageOriginal.length();


                    chatViewHolderOtherNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderOtherNotVis.textView.setTypeface(robotoRegular);

                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoMedium), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper) - px(2)), startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoRegular), startPos, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolderOtherNotVis.textView.setText(messageWithTranslate);


                } else {
                    chatViewHolderOtherNotVis.textView.setTypeface(robotoRegular);
                    chatViewHolderOtherNotVis.textView.setText(item.messageText);
                    chatViewHolderOtherNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                }
                chatViewHolderOtherNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);

            }

            //SELF:
        } else if (item.userType == Constants.UserType.SELF) {
            // Own messages with extended info: right-aligned bubble with a tail at the right edge
            // and a loading indicator.
            if (item.showExtInfo) {

                if (convertView == null) {

                    final int cradius = radiusCursor;
                    // Same rounded fill as the other rows but in the self bubble color.
                    Drawable shape = new Drawable(){
                        @Override
                        public void draw(final Canvas canvas) {
                            Rect shapeRect = canvas.getClipBounds();
                            RectF shapeRectF = new RectF(shapeRect.left, 0, shapeRect.right, shapeRect.bottom);
                            Paint tempPaint = new Paint();
                            tempPaint.setAntiAlias(true);
                            tempPaint.setStyle(Paint.Style.FILL);
                            tempPaint.setColor(Constants.TEXT_COLOR_SELF_USER_BUBBLE);
                            canvas.drawRoundRect(shapeRectF, cradius, cradius, tempPaint);

                        }

                        @Override
                        public void setAlpha(int alpha) {
                        }

                        @Override
                        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.UNKNOWN;
                        }
                    };



                    // Mirrored tail: corners at (0,0), (side,0) and (0,side) fill the upper-left
                    // half of the square, so the vertical edge meets the bubble's right side.
                    Drawable triangle = new Drawable(){
                        @Override
                        public void draw(final Canvas canvas) {

                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.WHITE);

                            Path trianglePath = new Path();
                            trianglePath.moveTo(0, 0);
                            trianglePath.lineTo(triangleSide, 0);
                            trianglePath.lineTo(0, triangleSide);
                            trianglePath.close();

                            canvas.drawPath(trianglePath, paint);

                        }

                        @Override
                        public void setAlpha(int alpha) {
                        }

                        @Override
                        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.UNKNOWN;
                        }
                    };

                    chatViewHolderSelf = new ChatViewHolderSelf();
                    layout = new FrameLayout(context);
                    layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


                    chatViewHolderSelf.avatar = new ImageView(context);

                    LayoutParams layoutParamAv = new LayoutParams(avatarWidth, avatarWidth);
                    layout.measure(0,0);
                    // The avatar is given end gravity at the right edge, but it is set to GONE
                    // below.
                    layoutParamAv.gravity = Gravity.END;
                    layoutParamAv.rightMargin = 0;
                    layoutParamAv.topMargin = 0;

                    chatViewHolderSelf.avatar.setVisibility(View.GONE);



                    chatViewHolderSelf.triangl = new ImageView(context);
                    LayoutParams layoutParamTriangle = new LayoutParams(triangleSide, triangleSide);
                    layout.measure(0,0);
                    // End gravity with bubbleMargin puts the tail at the right edge of the row,
                    // just inside the bubble margin.
                    layoutParamTriangle.gravity = Gravity.END;
                    layoutParamTriangle.rightMargin = bubbleMargin;
                    layoutParamTriangle.topMargin = 0;
                    chatViewHolderSelf.triangl.setImageDrawable(triangle);
                    layout.addView(chatViewHolderSelf.triangl, layoutParamTriangle);

                    chatViewHolderSelf.textView = new TextView(context);
                    LayoutParams layoutParamText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    // The right margin leaves room for the tail minus the corner radius, so the
                    // bubble overlaps the tail by radiusCursor; the left margin is computed at
                    // every bind.
                    layoutParamText.rightMargin = bubbleMargin + triangleSide - radiusCursor;
                    layoutParamText.topMargin = 0;
                    chatViewHolderSelf.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderSelf.textView.setTextColor(Constants.TEXT_COLOR_SELF_USER);
                    chatViewHolderSelf.textView.setLineSpacing(lineSpacingTextView, 1.0f);
                    chatViewHolderSelf.textView.setPadding(circleTextHoriMargin, circleTextTopMargin, circleTextHoriMargin, circleTextDownMargin);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chatViewHolderSelf.textView.setBackground(shape);
                    }

                    chatViewHolderSelf.textView.setBackgroundDrawable(shape);
                    // Lines inside the bubble stay left-aligned even though the bubble itself is
                    // pushed to the right.
                    chatViewHolderSelf.textView.setGravity(Gravity.START);

                    layout.addView(chatViewHolderSelf.textView, layoutParamText);

                    // Indicator box of 20 by 10 dp; its gravity and margins are set at every bind,
                    // after the text width is known.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px(20), px(10));
                    chatViewHolderSelf.indicatorView = new AVLoadingIndicatorView(context);
                    chatViewHolderSelf.indicatorView.setVisibility(View.VISIBLE);
                    BallPulseSyncIndicator ballPulseSyncIndicator = new BallPulseSyncIndicator();
                    chatViewHolderSelf.indicatorView.setIndicator(ballPulseSyncIndicator);
                    // The dots use the self text color so they match the bubble text.
                    chatViewHolderSelf.indicatorView.setIndicatorColor(Constants.TEXT_COLOR_SELF_USER);

                    layout.addView(chatViewHolderSelf.indicatorView, params);

                    // The holder includes the indicator so each bind can show or hide it.
                    layout.setTag(chatViewHolderSelf);

                } else {
                    chatViewHolderSelf = (ChatViewHolderSelf) convertView.getTag();
                }


                // Full top padding as the first row of a group.
                layout.setPadding(0, paddLine, 0, 0);

                // These params are changed in place below; the new margins take effect when the
                // row is next laid out.
                final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) chatViewHolderSelf.textView.getLayoutParams();

                // TRANSLATED and WAITING both show original plus translation, and only WAITING
                // shows the dots indicator. Any other state shows plain text and hides it. Show or
                // hide is set on every bind because a recycled row keeps its last indicator state.
                if (item.state == Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED) {
                    chatViewHolderSelf.textView.setText(item.messageText);

                    final SpannableString messageOriginal = new SpannableString(item.messageText);
                    final SpannableString messageTranslate = new SpannableString(item.messageTextTranslated);

                    final SpannableString messageWithTranslate = new SpannableString(String.format(
                            "%s\n%s", item.messageText, item.messageTextTranslated));

                    int end = messageWithTranslate.length();
                    int startPos = messageOriginal.length();


                    chatViewHolderSelf.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderSelf.textView.setTypeface(robotoRegular);

                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoMedium), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper) - px(2)), startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoRegular), startPos, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolderSelf.indicatorView.hide();

                    chatViewHolderSelf.textView.setText(messageWithTranslate);


                } else if (item.state == Constants.MESSAGE_TRANSLATION_STATE.WAITING) {
                    // WAITING also builds "original\ntranslation", so messageTextTranslated must
                    // not be null in this state either or the SpannableString constructor throws.
                    chatViewHolderSelf.textView.setText(item.messageText);

                    final SpannableString messageOriginal = new SpannableString(item.messageText);
                    final SpannableString messageTranslate = new SpannableString(item.messageTextTranslated);

                    final SpannableString messageWithTranslate = new SpannableString(String.format(
                            "%s\n%s", item.messageText, item.messageTextTranslated));

                    int end = messageWithTranslate.length();
                    int startPos = messageOriginal.length();


                    chatViewHolderSelf.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    // The base typeface here is medium, but the spans set below cover the whole
                    // text and decide the rendered fonts.
                    chatViewHolderSelf.textView.setTypeface(robotoMedium);

                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoMedium), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper) - px(2)), startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoRegular), startPos, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    chatViewHolderSelf.textView.setText(messageWithTranslate);
                    // Dots are shown only while the translation is pending.
                    chatViewHolderSelf.indicatorView.show();

                } else {
                    chatViewHolderSelf.textView.setTypeface(robotoRegular);
                    chatViewHolderSelf.textView.setText(item.messageText);
                    chatViewHolderSelf.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderSelf.indicatorView.hide();
                }


                // Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the natural unwrapped
                // width of the text plus its padding, used to decide how far to push the bubble
                // right.
                chatViewHolderSelf.textView.measure(0, 0);
                int textWidth = chatViewHolderSelf.textView.getMeasuredWidth();

                // Right-align the bubble: narrow text is pushed towards the right edge
                if (textWidth < bubbleWidthMax) {
                    // bubbleWidthMax + (parentSize.x - bubbleWidthMax) equals parentSize.x, so
                    // this is width - textWidth - bubbleMargin - triangleSide + radiusCursor; for
                    // width 1080, textWidth 300 at density 2.0 that is 1080 - 300 - 8 - 18 + 4 =
                    // 758, putting the bubble's right edge 22 pixels from the edge, the same gap
                    // as its right margin.
                    param.leftMargin = bubbleWidthMax +  (parentSize.x - bubbleWidthMax) - textWidth - bubbleMargin - triangleSide + radiusCursor;
                } else {
                    // Text too wide for one line starts at width - bubbleWidthMax - bubbleMargin -
                    // triangleSide + radiusCursor, 36 - 8 - 18 + 4 = 14 pixels at density 2.0, and
                    // wraps within the margins.
                    param.leftMargin = parentSize.x - bubbleWidthMax - bubbleMargin - triangleSide + radiusCursor;
                }


                // The indicator sits at the bottom of the row, px(1) above it, and follows the
                // bubble: with leftMargin 758 at density 2.0 it starts at 758 + 16 + 10 = 784.
                final FrameLayout.LayoutParams indicatorViewParam = (FrameLayout.LayoutParams) chatViewHolderSelf.indicatorView.getLayoutParams();

                indicatorViewParam.gravity = Gravity.BOTTOM;
                indicatorViewParam.bottomMargin = px(1);
                indicatorViewParam.leftMargin = param.leftMargin + circleTextSpace
                        + circleTextDownMargin;

            } else {
                // Own continuation bubble: no tail, the same margins and indicator as the full
                // row, and half top padding.
                if (convertView == null) {

                    final int cradius = radiusCursor;
                    // Same rounded fill in the self bubble color.
                    Drawable shape = new Drawable(){
                        @Override
                        public void draw(final Canvas canvas) {
                            Rect shapeRect = canvas.getClipBounds();
                            RectF shapeRectF = new RectF(shapeRect.left, 0, shapeRect.right, shapeRect.bottom);
                            Paint tempPaint = new Paint();
                            tempPaint.setAntiAlias(true);
                            tempPaint.setStyle(Paint.Style.FILL);
                            tempPaint.setColor(Constants.TEXT_COLOR_SELF_USER_BUBBLE);
                            canvas.drawRoundRect(shapeRectF, cradius, cradius, tempPaint);

                        }

                        @Override
                        public void setAlpha(int alpha) {
                        }

                        @Override
                        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.UNKNOWN;
                        }
                    };

                    chatViewHolderSelfNotVis = new ChatViewHolderSelfNotVis();
                    layout = new FrameLayout(context);
                    layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    chatViewHolderSelfNotVis.textView = new TextView(context);
                    LayoutParams layoutParamText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    layoutParamText.topMargin = 0;
                    layoutParamText.rightMargin = bubbleMargin + triangleSide - radiusCursor;

                    chatViewHolderSelfNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderSelfNotVis.textView.setTypeface(robotoRegular);
                    chatViewHolderSelfNotVis.textView.setTextColor(Constants.TEXT_COLOR_SELF_USER);
                    chatViewHolderSelfNotVis.textView.setLineSpacing(lineSpacingTextView, 1.0f);
                    chatViewHolderSelfNotVis.textView.setPadding(circleTextHoriMargin, circleTextTopMargin, circleTextHoriMargin, circleTextDownMargin);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chatViewHolderSelfNotVis.textView.setBackground(shape);
                    }

                    chatViewHolderSelfNotVis.textView.setBackgroundDrawable(shape);
                    chatViewHolderSelfNotVis.textView.setGravity(Gravity.START);

                    layout.addView(chatViewHolderSelfNotVis.textView, layoutParamText);

                    // Same 20 by 10 dp indicator as the full own row, positioned at each bind.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px(20), px(10));
                    chatViewHolderSelfNotVis.indicatorView = new AVLoadingIndicatorView(context);
                    chatViewHolderSelfNotVis.indicatorView.setVisibility(View.VISIBLE);
                    BallPulseSyncIndicator ballPulseSyncIndicator = new BallPulseSyncIndicator();
                    chatViewHolderSelfNotVis.indicatorView.setIndicator(ballPulseSyncIndicator);
                    chatViewHolderSelfNotVis.indicatorView.setIndicatorColor(Constants.TEXT_COLOR_SELF_USER);

                    layout.addView(chatViewHolderSelfNotVis.indicatorView, params);

                    // Stored for reuse by later SELF messages without extended info.
                    layout.setTag(chatViewHolderSelfNotVis);

                } else {
                    chatViewHolderSelfNotVis = (ChatViewHolderSelfNotVis) convertView.getTag();
                }

                // Half padding groups this bubble with the one above it.
                layout.setPadding(0, paddLine / 2, 0, 0);

                // Margins on these params are recomputed below at every bind, because a recycled
                // row still holds the previous message's position.
                final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) chatViewHolderSelfNotVis.textView.getLayoutParams();

                if (item.state == Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED) {
                    chatViewHolderSelfNotVis.textView.setText(item.messageText);

                    final SpannableString messageOriginal = new SpannableString(item.messageText);
                    final SpannableString messageTranslate = new SpannableString(item.messageTextTranslated);

                    final SpannableString messageWithTranslate = new SpannableString(String.format(
                            "%s\n%s", item.messageText, item.messageTextTranslated));

                    int end = messageWithTranslate.length();
                    int startPos = messageOriginal.length();


                    chatViewHolderSelfNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderSelfNotVis.textView.setTypeface(robotoRegular);

                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoMedium), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper) - px(2)), startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoRegular), startPos, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolderSelfNotVis.textView.setText(messageWithTranslate);
                    chatViewHolderSelfNotVis.indicatorView.hide();


                } else if (item.state == Constants.MESSAGE_TRANSLATION_STATE.WAITING) {
                    // WAITING needs a non-null messageTextTranslated, as in the full own row.
                    chatViewHolderSelfNotVis.textView.setText(item.messageText);

                    final SpannableString messageOriginal = new SpannableString(item.messageText);
                    final SpannableString messageTranslate = new SpannableString(item.messageTextTranslated);

                    final SpannableString messageWithTranslate = new SpannableString(String.format(
                            "%s\n%s", item.messageText, item.messageTextTranslated));

                    int end = messageWithTranslate.length();
                    int startPos = messageOriginal.length();


                    chatViewHolderSelfNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderSelfNotVis.textView.setTypeface(robotoRegular);

                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoMedium), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    messageWithTranslate.setSpan(new AbsoluteSizeSpan(px(fontSizeForChatListAdatper) - px(2)), startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageWithTranslate.setSpan(new CustomTypeFaceSpan("", robotoRegular), startPos, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    chatViewHolderSelfNotVis.textView.setText(messageWithTranslate);
                    // Dots show only while WAITING; the other branches hide them for recycled
                    // rows.
                    chatViewHolderSelfNotVis.indicatorView.show();


                } else {
                    chatViewHolderSelfNotVis.textView.setTypeface(robotoRegular);
                    chatViewHolderSelfNotVis.textView.setText(item.messageText);
                    chatViewHolderSelfNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                    chatViewHolderSelfNotVis.indicatorView.hide();
                }


                // Unwrapped natural width of the new text, measured with UNSPECIFIED specs.
                chatViewHolderSelfNotVis.textView.measure(0, 0);
                int textWidth = chatViewHolderSelfNotVis.textView.getMeasuredWidth();

                Log.e("logapp1", String.valueOf(textWidth));
                if (textWidth < bubbleWidthMax) {
                    // Same right-alignment as the full own row: width - textWidth - bubbleMargin -
                    // triangleSide + radiusCursor.
                    param.leftMargin = bubbleWidthMax + (parentSize.x - bubbleWidthMax) - textWidth - bubbleMargin - triangleSide + radiusCursor;
                } else {
                    param.leftMargin = parentSize.x - bubbleWidthMax - bubbleMargin - triangleSide + radiusCursor;
                }


                // The indicator follows the recomputed bubble position and sits near the bottom of
                // the row.
                final FrameLayout.LayoutParams indicatorViewParam = (FrameLayout.LayoutParams) chatViewHolderSelfNotVis.indicatorView.getLayoutParams();

                indicatorViewParam.gravity = Gravity.BOTTOM;
                indicatorViewParam.bottomMargin = px(1);
                indicatorViewParam.leftMargin = param.leftMargin + circleTextSpace
                        + circleTextDownMargin;

            }

        }  else {

            // Every userType other than OTHER and SELF ends up here, matching getItemViewType,
            // which returns 0 for SYS and for any unmatched record.
            final int cradius = radiusCursor;

            if (convertView == null) {
                // Rounded fill in the system bubble color, drawn the same way as the chat bubbles.
                Drawable shape = new Drawable(){
                    @Override
                    public void draw(final Canvas canvas) {
                        Rect shapeRect = canvas.getClipBounds();

                        RectF shapeRectF = new RectF(shapeRect.left, 0, shapeRect.right, shapeRect.bottom);
                        Paint tempPaint = new Paint();
                        tempPaint.setAntiAlias(true);
                        tempPaint.setStyle(Paint.Style.FILL);
                        tempPaint.setColor(Constants.TEXT_COLOR_SYS_BUBBLE);

                        canvas.drawRoundRect(shapeRectF, cradius, cradius, tempPaint);

                    }

                    @Override
                    public void setAlpha(int alpha) {
                    }

                    @Override
                    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.UNKNOWN;
                    }
                };

                // Same tail shape as the other-user row, filling the upper-right half of its
                // square.
                Drawable triangle = new Drawable(){
                    @Override
                    public void draw(final Canvas canvas) {

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.WHITE);

                        Path trianglePath = new Path();
                        trianglePath.moveTo(0, 0);
                        trianglePath.lineTo(triangleSide, 0);
                        trianglePath.lineTo(triangleSide, triangleSide);
                        trianglePath.close();

                        canvas.drawPath(trianglePath, paint);


                    }

                    @Override
                    public void setAlpha(int alpha) {
                    }

                    @Override
                    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.UNKNOWN;
                    }
                };

                chatViewHolderSys = new ChatViewHolderSys();
                layout = new FrameLayout(context);
                layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                chatViewHolderSys.avatar = new ImageView(context);
                // Avatar at the same left inset as in the other-user row, so system rows line up
                // with them.
                LayoutParams layoutParamAv = new LayoutParams(avatarWidth, avatarWidth);
                    layoutParamAv.leftMargin = minCircleCradient;
                layoutParamAv.topMargin = 0;
                layout.addView(chatViewHolderSys.avatar, layoutParamAv);

                chatViewHolderSys.circleImageView = new ImageView(context);
                // The ring view starts hidden in system rows.
                chatViewHolderSys.circleImageView.setVisibility(View.GONE);
                LayoutParams layoutParamLock = new LayoutParams(avatarWidth, avatarWidth);
                layoutParamLock.leftMargin = minCircleCradient;
                layoutParamLock.topMargin = 0;

                layout.addView(chatViewHolderSys.circleImageView, layoutParamLock);

                // Same thin translucent ring as the other-user row.
                Drawable border = new Drawable(){
                    @Override
                    public void draw(final Canvas canvas) {
                        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                        p.setColor(Color.BLACK);
                        p.setStyle(Paint.Style.STROKE);
                        p.setAntiAlias(true);
                        p.setStrokeWidth(1f);
                        p.setAlpha(38);
                        canvas.drawCircle(avatarWidth / 2, avatarWidth / 2, avatarWidth / 2 - px(1), p);
                    }

                    @Override
                    public void setAlpha(int alpha) {
                    }

                    @Override
                    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.UNKNOWN;
                    }
                };

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    chatViewHolderSys.circleImageView.setBackground(border);
                } else {
                    chatViewHolderSys.circleImageView.setBackgroundDrawable(border);
                }

                chatViewHolderSys.triangl = new ImageView(context);
                LayoutParams layoutParamTriangle = new LayoutParams(triangleSide, triangleSide);
                    // The tail follows the avatar, as in the other-user row.
                    layoutParamTriangle.leftMargin = avatarWidth + minCircleCradient;
                layoutParamTriangle.topMargin = 0;
                chatViewHolderSys.triangl.setImageDrawable(triangle);
                layout.addView(chatViewHolderSys.triangl, layoutParamTriangle);

                chatViewHolderSys.textView = new TextView(context);
                chatViewHolderSys.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
                // System text color comes from TEXT_COLOR_87.
                chatViewHolderSys.textView.setTextColor(Constants.TEXT_COLOR_87);
                chatViewHolderSys.textView.setTypeface(robotoRegular);
                LayoutParams layoutParamText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Same bubble offset as the other-user row: avatar plus tail minus the corner
                    // radius.
                    layoutParamText.leftMargin = avatarWidth + minCircleCradient + triangleSide - radiusCursor;
                layoutParamText.rightMargin = bubbleMargin + triangleSide - radiusCursor;

                layoutParamText.topMargin = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    chatViewHolderSys.textView.setBackground(shape);
                } else {
                    chatViewHolderSys.textView.setBackgroundDrawable(shape);
                }

                chatViewHolderSys.textView.setLineSpacing(lineSpacingTextView, 1f);
                chatViewHolderSys.textView.setPadding(circleTextHoriMargin, circleTextTopMargin, circleTextHoriMargin, circleTextDownMargin);

                layout.addView(chatViewHolderSys.textView, layoutParamText);
                // Stored for reuse by later system rows, type 0.
                layout.setTag(chatViewHolderSys);

            } else {
                chatViewHolderSys = (ChatViewHolderSys) convertView.getTag();
            }
            // Final local handle on the bubble text, used when the spanned text is set below.
            final TextView chatViewHolderSysTV = chatViewHolderSys.textView;


            // The avatar is chosen by sysType and set on every bind, because a recycled system row
            // still shows the previous message's image: NETERR gets the alert avatar, CONNECTED
            // and all other types the default avatar.
            if (item.sysType == Constants.SysMess.CONNECTED) {
                try {
                    int resID = context.getResources().getIdentifier(item.countryInfo.emojiFileName, "drawable", context.getApplicationContext().getPackageName());
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                } catch (Exception ex) {
                    if (MainActivity.isTablet) {
                        chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                    } else {
                        chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                    }
                }
            } else if (item.sysType == Constants.SysMess.NETERR) {
                if (MainActivity.isTablet) {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_alert);
                } else {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_alert);
                }
            } else {
                if (MainActivity.isTablet) {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                } else {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                }
            }

            // Without brackets or a flag placeholder the message text is shown unchanged.
            SpannableString messageText = new SpannableString(item.messageText);
            SpannableStringBuilder ssb = null;

            // Text between [[ and ]] is shown as an underlined link without the brackets
            if (item.messageText.indexOf("[[")!=-1) {
                // Only the first "[[" and the first "]]" are used; the "]]" must come after the
                // "[[", because a missing "]]" gives -1 and the deletes below throw.
                int startIndex = item.messageText.indexOf("[[");
                int endIndex = item.messageText.indexOf("]]");

                ssb = new SpannableStringBuilder(item.messageText);
                // Removing "[[" shifts the "]]" two places left, hence endIndex - 2; for
                // "ab[[cd]]e" start is 2 and end 6, the first delete gives "abcd]]e", delete(4, 6)
                // gives "abcde", and the spans cover 2..4, "cd".
                ssb.delete(startIndex, startIndex + 2);
                ssb.delete(endIndex - 2, endIndex);

                messageText = new SpannableString(ssb);

                // The link range is colored and underlined; a flags value of 0 leaves the span's
                // expansion behavior at the default.
                messageText.setSpan(new ForegroundColorSpan(Constants.REPORT_ABUSE_COLOR), startIndex, endIndex - 2, 0);

                messageText.setSpan(new UnderlineSpan(), startIndex, endIndex - 2, 0);
            }

            // The {flag} placeholder is replaced with the country flag image
            if (item.messageText.contains("{flag}")) {
                // The index is taken from the bracket-stripped text when brackets were removed, so
                // it matches the positions in messageText; for "From {flag}" it is 5.
                int index = (ssb != null ? ssb.toString() : item.messageText).indexOf("{flag}");
                // Without countryInfo the placeholder stays as plain text.
                if(item.countryInfo!=null)  {
                    // emojiFileName must name an existing drawable: an unknown name gives id 0,
                    // and getDrawable then throws, with no catch here.
                    int flagId = context.getResources().getIdentifier(item.countryInfo.emojiFileName, "drawable", context.getApplicationContext().getPackageName());
                    Drawable drawable = context.getResources().getDrawable(flagId);
                    // The flag is two thirds of the avatar width, e.g. 80 gives 53 pixels, square.
                    int drawableWH = (int) (avatarWidth / 1.5f);
                    drawable.setBounds(0, 0, drawableWH, drawableWH);
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // The image span covers the six characters of "{flag}", so the image is drawn
                    // in their place while the text itself is unchanged.
                    messageText.setSpan(imageSpan, index, index + 6, 0);
                }
            }

            // System rows always use full top padding.
            layout.setPadding(0, paddLine, 0, 0);

            chatViewHolderSysTV.setText(messageText);

            chatViewHolderSysTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeForChatListAdatper);
        }

        // The first row gets no top padding, overriding the padding chosen by its branch.
        if (position == 0) {
            layout.setPadding(px(0), px(0), px(0), px(0));
        }

        // Grouping: a row aligned like the one before it hides its avatar and tail; userAlign must
        // be non-null, since equals is called on it.
        if (position > 0) {
            ChatMessageInfo itemPrev = (ChatMessageInfo) getItem(position - 1);
            Log.e("logapp1",itemPrev.messageText+ "   " +  item.messageText);
            if (item.userAlign.equals(itemPrev.userAlign)) {
                // Only system rows change their avatar and tail here; the other row types fix them
                // when the row is built.
                if  (chatViewHolderSys!=null) {
                    chatViewHolderSys.avatar.setVisibility(View.GONE);
                    chatViewHolderSys.triangl.setVisibility(View.GONE);

                    // The ring is hidden too, so no ring shows over a missing avatar.
                    chatViewHolderSys.circleImageView.setVisibility(View.GONE);
                }
            } else {
                // A system row that starts a new group shows its avatar and tail again, which a
                // recycled row may have had hidden.
                if  (chatViewHolderSys!=null) {
                    chatViewHolderSys.avatar.setVisibility(View.VISIBLE);
                    chatViewHolderSys.triangl.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The first row has no row above it, so a system row there always shows its avatar and
            // tail.
            if  (chatViewHolderSys!=null) {
                chatViewHolderSys.avatar.setVisibility(View.VISIBLE);
                chatViewHolderSys.triangl.setVisibility(View.VISIBLE);
            }
        }

        return layout;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Must match the five ids, 0 to 4, that getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position in the list.
        return position;
    }

    /**
     * Mapping from message kind to row type, also the holder class in the tag: 0 system, 1 own
     * with extended info, 2 own without, 3 other without, 4 other with extended info. Any
     * unmatched record falls to 0, the system row that getView's last branch builds.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessageInfo item = messages.get(position);
        if (item.userType == Constants.UserType.SYS) {
            return 0;
        } else if (item.userType == Constants.UserType.SELF && item.showExtInfo) {
            return 1;
        } else if (item.userType == Constants.UserType.SELF && !item.showExtInfo) {
            return 2;
        } else if (item.userType == Constants.UserType.OTHER && !item.showExtInfo) {
            return 3;
        } else if (item.userType == Constants.UserType.OTHER && item.showExtInfo) {
            return 4;
        }

        return 0;
    }

   /**
    * Holder for full other-user rows, type 4; every field is assigned when the row is built.
    */
   public static class ChatViewHolderOther {
        ImageView avatar;
        ImageView circleImageView;
        TextView textView;
        ImageView triangl;
    }

    /**
     * Holder for other-user continuation rows, type 3; only textView is assigned when the row is
     * built.
     */
    public static class ChatViewHolderOtherNotVis {
        ImageView avatar;
        TextView textView;
        ImageView triangl;
    }

    /**
     * Holder for full own rows, type 1; the indicator is shown while a translation is WAITING and
     * hidden otherwise.
     */
    public static class ChatViewHolderSelf {
        ImageView avatar;
        TextView textView;
        ImageView triangl;
        AVLoadingIndicatorView indicatorView;
    }

    /**
     * Holder for own continuation rows, type 2; textView and indicatorView are assigned when the
     * row is built.
     */
    public static class ChatViewHolderSelfNotVis {
        ImageView avatar;
        TextView textView;
        ImageView triangl;
        AVLoadingIndicatorView indicatorView;
    }

    /**
     * Holder for system rows, type 0; the avatar and tail are shown or hidden at each bind by the
     * grouping check in getView.
     */
    public static class ChatViewHolderSys {
        ImageView avatar;
        ImageView circleImageView;
        ImageView triangl;
        TextView textView;
    }

}
