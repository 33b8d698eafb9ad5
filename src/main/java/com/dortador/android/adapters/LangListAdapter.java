/*
 * Builds the rows of a language picker list in code: each row is a white FrameLayout with a
 * display name on the left and a selection mark on the right. The constructor reads the screen
 * width once, and getView halves it in landscape (set through setOrienation) or on tablets. Rows
 * are 60 dp tall, or 51 dp in landscape. A row is assembled only when no recycled view is offered;
 * each getView call then sets the text and mark for the LocaleInfo at that position.
 */
package com.dortador.android.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.evvorix.LocaleInfo;
import com.syvitra.TextSizeManager;

import java.util.ArrayList;

public class LangListAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<LocaleInfo> locales;
    private int height, width;
    private Typeface robotoRegular;
    /**
     * Params of the row built most recently; getView rewrites their width and margins on every
     * call.
     */
    private FrameLayout.LayoutParams paramText, paramStar;
    public int px(float dp){ return Math.round(dp * context.getResources().getDisplayMetrics().density); }
    /**
     * Stays 0 until setOrienation is called; 0 does not match ORIENTATION_LANDSCAPE, so portrait
     * sizes apply.
     */
    private int _orientantion;
    //----------------------------------------------------------------------------------------------
    public static class ViewHolder {
        ImageView starView;
        TextView textView;
    }
    //----------------------------------------------------------------------------------------------
    public void setOrienation(int orientation){
        _orientantion = orientation;
    }
    //----------------------------------------------------------------------------------------------
    public LangListAdapter(AppCompatActivity _context, ArrayList<LocaleInfo> countries) {
        // Resource 0 is passed because getView builds each row in code instead of inflating one.
        super(_context.getApplicationContext(), 0, countries);

        context = _context;
        locales = countries;

        DisplayMetrics metrics = new DisplayMetrics();
        _context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = metrics.widthPixels;

        robotoRegular = Typeface.createFromAsset(_context.getAssets(),  "fonts/Roboto-Regular.ttf");
    }
    //----------------------------------------------------------------------------------------------
    public int getCount() {
        return locales.size();
    }
    //----------------------------------------------------------------------------------------------
    public Object getItem(int position) { return locales.get(position); }
    //----------------------------------------------------------------------------------------------
    public long getItemId(int position) { return position; }
    //----------------------------------------------------------------------------------------------
    public int getViewTypeCount() { return 1; }
    //----------------------------------------------------------------------------------------------
    public boolean hasStableIds() { return true; }
    //----------------------------------------------------------------------------------------------
    public int getItemViewType(int position) { return 0; }
    //----------------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocaleInfo itm = (LocaleInfo) getItem(position);
        // With density 3 the portrait row is 180 px; landscape gives 153 px.
        int rowHeight = px(60);
        int _width = width;
        int technocalUnitPadding = 0;
        // Landscape uses a 51 dp row instead of 60, half the stored width, and an extra
        // 7 dp of mark offset.
        if (_orientantion == Configuration.ORIENTATION_LANDSCAPE) {
            rowHeight = px(51);
            _width = width / 2;
            technocalUnitPadding = px(7);
        }

        if(MainActivity.isTablet) {
            _width = width / 2;
        }

        int conversationTextLeftWidth = px(53);
        // These rows have no icon, so the name starts only 17 dp from the left.
        int conversationTextLeftMargin = px(17);

        if (convertView == null) {

            ViewHolder viewHolder = new ViewHolder();

            FrameLayout base = (FrameLayout) (convertView = new FrameLayout(context));
            convertView.setBackgroundColor(Color.WHITE);
            convertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));

            viewHolder.textView = new TextView(context);
            viewHolder.textView.setSingleLine();
            viewHolder.textView.setTypeface(robotoRegular);
            if(MainActivity.isTablet) {
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeManager.fontSizeForChatListAdatper);
            }else {
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
            viewHolder.textView.setTextColor(Constants.TEXT_COLOR_87);

            base.measure(0, 0);
            paramText = new FrameLayout.LayoutParams(_width - conversationTextLeftWidth - px(40), FrameLayout.LayoutParams.WRAP_CONTENT);
            paramText.leftMargin = conversationTextLeftMargin;
            paramText.gravity = Gravity.CENTER_VERTICAL;
            base.addView(viewHolder.textView, paramText);

            viewHolder.starView = new ImageView(context);
            // The mark is a fixed 18 by 17 dp box; the topMargin set here is replaced at the end
            // of getView by a centering value.
            paramStar = new FrameLayout.LayoutParams(px(18), px(17));
            paramStar.leftMargin = _width - px(31) + technocalUnitPadding;
            paramStar.topMargin = px(1);

            base.addView(viewHolder.starView, paramStar);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        paramStar.leftMargin = _width - px(31) + technocalUnitPadding;
        if(MainActivity.isTablet) {
            // Tablets pull the mark 7 dp further left than phones. At density 2 on a 1600 px wide
            // screen in portrait, _width is 800 and leftMargin is 800 - 76 = 724 px.
            paramStar.leftMargin = _width - px(38) + technocalUnitPadding;
        }
        holder.textView.setText(itm.displayName);
        paramText.width = _width - conversationTextLeftWidth - px(40);
        if(itm.selected) {
            holder.starView.setImageResource(R.drawable.icon_country_selected);
        }else {
            holder.starView.setImageResource(R.drawable.icon_country_default);
        }

        // paramStar.height is the 17 dp set at build time, so the mark's middle lands on the row's
        // middle: at density 3 in portrait, 180 / 2 - 51 / 2 = 90 - 25 = 65 px.
        paramStar.topMargin = rowHeight / 2 - paramStar.height / 2;

        return convertView;
    }
}
