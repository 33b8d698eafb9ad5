/*
 * Builds the rows of a country picker list in code, with no layout inflation: each row is a white
 * FrameLayout holding a round flag, a faint ring drawn over it, the country name and a selection
 * mark. The constructor reads the screen width once. On each getView call, setOrienation and the
 * static MainActivity.isTablet flag then decide whether rows lay out against the full or half
 * width and which row height they use. A new row is assembled once and its views are kept in a
 * ViewHolder tag. Each later getView call fills the name, flag and mark from the CountryInfo at
 * that position and resizes the row.
 */
package com.dortador.android.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;
import com.evvorix.CountryInfo;
import com.syvitra.TextSizeManager;

import java.util.ArrayList;
import java.util.Locale;

public class CountryListAdapter extends ArrayAdapter {

    /**
     * Holds the activity given to the constructor; px, the flag lookup and the name lookup all
     * read resources through it.
     */
    private Context context;
    /**
     * The list passed to the constructor; getCount and getItem read it directly.
     */
    private ArrayList<CountryInfo> countryCodes;
    /**
     * Screen size in pixels, taken once in the constructor; getView reads only width.
     */
    private int height, width;
    private Typeface robotoRegular;
    /**
     * Params of the row built most recently; each new row replaces them, and later refreshes go
     * through the holder's views instead.
     */
    private FrameLayout.LayoutParams paramImage, paramText, paramStar;
    /**
     * Converts dp to whole pixels with the current density, rounding to nearest: at density 2.625,
     * 55 dp is 144.375 and becomes 144 px.
     */
    public int px(float dp){ return Math.round(dp * context.getResources().getDisplayMetrics().density); }
    /**
     * Set only through setOrienation; until then it stays 0, which is not ORIENTATION_LANDSCAPE,
     * so rows use the portrait sizes.
     */
    private int _orientantion;
    //----------------------------------------------------------------------------------------------
    public static class ViewHolder {
        ImageView imageView, circleImageView, starView;
        TextView textView;
    }
    //----------------------------------------------------------------------------------------------
    public void setOrienation(int orientation){
        _orientantion = orientation;
    }
    //----------------------------------------------------------------------------------------------
    public CountryListAdapter(AppCompatActivity _context, ArrayList<CountryInfo> countries) {
        // Layout resource 0 is passed because getView builds every row in code and never inflates
        // one.
        super(_context.getApplicationContext(), 0, countries);

        context = _context;
        countryCodes = countries;

        // The screen width is read once, here. getView halves this stored value in landscape
        // and for tablets instead of reading it again.
        DisplayMetrics metrics = new DisplayMetrics();
        _context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = metrics.widthPixels;

        robotoRegular = Typeface.createFromAsset(_context.getAssets(),  "fonts/Roboto-Regular.ttf");
    }
    //----------------------------------------------------------------------------------------------
    public int getCount() {
        return countryCodes.size();
    }
    //----------------------------------------------------------------------------------------------
    public Object getItem(int position) { return countryCodes.get(position); }
    //----------------------------------------------------------------------------------------------
    public long getItemId(int position) { return position; }
    //----------------------------------------------------------------------------------------------
    public int getViewTypeCount() { return 2; }
    //----------------------------------------------------------------------------------------------
    public boolean hasStableIds() { return true; }
    //----------------------------------------------------------------------------------------------
    public int getItemViewType(int position) { return 0; }
    //----------------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryInfo itm = (CountryInfo) getItem(position);
        // Portrait row height; with density 3 this is 165 px.
        int rowHeight = px(55);
        int _width = width;
        int technocalUnitPadding = 0;
        // Landscape gives a shorter row (47 dp instead of 55) and lays content out
        // against half the stored width. On a 1080 px screen that is 540 px. It also pushes the
        // mark 7 dp further right.
        if (_orientantion == Configuration.ORIENTATION_LANDSCAPE) {
            rowHeight = px(47);
            _width = width / 2;
            technocalUnitPadding = px(7);
        }

        // Tablets always use half the width, whatever the orientation.
        if(MainActivity.isTablet) {
            _width = width / 2;
        }

        int conversationIconTopMargin = px(8);
        int conversationIconLeftMargin = px(14);
        int conversationTextLeftWidth = px(53);
        int conversationTextLeftMargin = px(62);

        // A row is built only when no recycled view is offered. After that, only its content and
        // its params are refreshed, through the ViewHolder kept as the tag.
        if (convertView == null) {

            ViewHolder viewHolder = new ViewHolder();

            FrameLayout base = (FrameLayout) (convertView = new FrameLayout(context));
            convertView.setBackgroundColor(Color.WHITE);
            // The row spans the list width at the computed row height.
            convertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));

            viewHolder.imageView = new ImageView(context);
            // Flag and ring take this same params object, so the ring sits exactly over the 34 dp
            // flag, and a later topMargin change through the flag's params moves both. At density
            // 3 with a 165 px row, topMargin is 82 - 51 = 31 px.
            paramImage = new FrameLayout.LayoutParams(px(34), px(34));
            paramImage.leftMargin = conversationIconLeftMargin;
            paramImage.topMargin = rowHeight / 2 - px(34) / 2;
            base.addView(viewHolder.imageView, paramImage);

            viewHolder.circleImageView = new ImageView(context);
            base.addView(viewHolder.circleImageView, paramImage);
            // thin translucent ring drawn around the flag
            Drawable circle = new Drawable() {
                @Override
                public void draw(Canvas canvas) {

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(1);
                    paint.setAlpha(38);
                    // Centered in the 34 dp view, with the radius pulled in by 1 dp so the 1 px
                    // stroke at alpha 38 of 255 stays inside the bounds; at density 3 the center
                    // is (51, 51) and the radius 48 px.
                    canvas.drawCircle(px(17), px(17), px(17) - px(1), paint);

                }

                // Alpha and color filters passed in are ignored, so the ring's look comes only
                // from the paint in draw.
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

            viewHolder.circleImageView.setBackgroundDrawable(circle);
            viewHolder.textView = new TextView(context);
            viewHolder.textView.setSingleLine();
            viewHolder.textView.setTypeface(robotoRegular);
            // Tablet text size comes from TextSizeManager; phones use a fixed 15 dp.
            if(MainActivity.isTablet) {
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeManager.fontSizeForChatListAdatper);
            }else {
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
            viewHolder.textView.setTextColor(Constants.TEXT_COLOR_87);

            base.measure(0, 0);
            // The name width leaves 53 dp plus 40 dp of the layout width free. On a 1080 px
            // portrait phone at density 3 that is 1080 - 159 - 120 = 801 px. In landscape on a
            // 1920 px screen it is 960 - 279 = 681 px.
            paramText = new FrameLayout.LayoutParams(_width - conversationTextLeftWidth - px(40), FrameLayout.LayoutParams.WRAP_CONTENT);
            paramText.leftMargin = conversationTextLeftMargin;
            paramText.gravity = Gravity.CENTER_VERTICAL;
            base.addView(viewHolder.textView, paramText);

            viewHolder.starView = new ImageView(context);
            paramStar = new FrameLayout.LayoutParams(px(16), FrameLayout.LayoutParams.MATCH_PARENT);
            // The mark sits 31 dp in from the layout width, plus the landscape offset. At density
            // 3 in portrait this is 1080 - 93 = 987 px, so the 48 px wide mark ends 45 px before
            // the edge; landscape adds 21 px.
            paramStar.leftMargin = _width - px(31) + technocalUnitPadding;
            paramStar.topMargin = px(1);

            base.addView(viewHolder.starView, paramStar);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The flag is looked up by resource name from emojiFileName in this app's package, so
        // adding a country needs a drawable of that name.
        int imageResID = context.getResources().getIdentifier(itm.emojiFileName, "drawable", context.getApplicationContext().getPackageName());

        holder.imageView.setImageResource(imageResID);

        // The name comes from a string resource named after the upper-cased country code (upper-cased
        // the same way in every locale). Without one, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        String countryName = context.getResources().getString(context.getResources().getIdentifier(itm.countryCode.toUpperCase(Locale.ROOT), "string", context.getPackageName()));

        // A recycled row takes this row's height, flag position, mark position and text width, and
        // is laid out again.
        convertView.getLayoutParams().height = rowHeight;
        ((FrameLayout.LayoutParams) holder.imageView.getLayoutParams()).topMargin = rowHeight / 2 - px(34) / 2;
        ((FrameLayout.LayoutParams) holder.starView.getLayoutParams()).leftMargin = _width - px(31) + technocalUnitPadding;
        holder.textView.setText(countryName);
        holder.textView.getLayoutParams().width = _width - conversationTextLeftWidth - px(40);
        convertView.requestLayout();
        // The mark image is set on every call, not just on build, so a recycled row does not keep
        // the previous country's selection state.
        if(itm.selected) {
            holder.starView.setImageResource(R.drawable.icon_country_selected);
        }else {
            holder.starView.setImageResource(R.drawable.icon_country_default);
        }

        return convertView;
    }
}
