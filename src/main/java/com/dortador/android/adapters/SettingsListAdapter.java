/*
 * Builds the rows of a settings list in code, in two shapes chosen by each SettingInfo's
 * settingType. A LANG row shows an icon, a label from R.string.Select_your_language above the
 * item's messageText, and a forward arrow. Every other row shows an icon, its messageText and a
 * Switch for message translation. getItemViewType gives the two shapes separate recycling pools,
 * and getView casts the stored tag to the matching holder. Switch changes go to the
 * listAdapterInterface set through setListAdapterInterface, and the row dims to half opacity while
 * the switch is off.
 */
package com.dortador.android.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.R;
import com.evvorix.SettingInfo;
import com.evvorix.UserInfo;

import java.util.ArrayList;

public class SettingsListAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<SettingInfo> settingInfos;
    private int height, width;
    private Typeface robotoRegular;
    /**
     * Params of the row built most recently. The two shapes share paramImage and paramText, so
     * each new row of either shape replaces them; refreshes go through the holder's views instead.
     */
    private FrameLayout.LayoutParams paramImage, paramText, paramArrow, paramTextLang, paramToogleButton;
    /**
     * Rounds dp times density to whole pixels: at density 3, 24 dp is 72 px.
     */
    public int px(float dp){ return Math.round(dp * context.getResources().getDisplayMetrics().density); }
    /**
     * Stays 0 until setOrienation is called; 0 is not ORIENTATION_LANDSCAPE, so portrait sizes
     * apply.
     */
    private int _orientantion;
    //----------------------------------------------------------------------------------------------
    public static class ViewHolderLangItm {
        ImageView imageView, arrow;
        TextView textView, textViewLang;
    }
    /**
     * Views of a switch row, used for TRANS and for every other setting type.
     */
    public static class ViewHolderTransItm {
        ImageView imageView;
        TextView textView;
        Switch toogleButton;
    }
    //----------------------------------------------------------------------------------------------
    public interface listAdapterInterface { public void toogleTranslateMessage(boolean isEnable);}
    /**
     * May stay null; the switch still dims and brightens its row without it.
     */
    private listAdapterInterface anInterface;
    public void setListAdapterInterface(listAdapterInterface _anInterface) { anInterface = _anInterface; }
    //----------------------------------------------------------------------------------------------
    public void setOrienation(int orientation){
        _orientantion = orientation;
    }
    //----------------------------------------------------------------------------------------------
    public SettingsListAdapter(AppCompatActivity _context, ArrayList<SettingInfo> settingsItm) {
        // Resource 0 is passed because getView builds every row in code.
        super(_context.getApplicationContext(), 0, settingsItm);

        context = _context;
        settingInfos = settingsItm;

        DisplayMetrics metrics = new DisplayMetrics();
        _context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = metrics.widthPixels;

        robotoRegular = Typeface.createFromAsset(_context.getAssets(),  "fonts/Roboto-Regular.ttf");
    }
    //----------------------------------------------------------------------------------------------
    public int getCount() {
        return settingInfos.size();
    }
    //----------------------------------------------------------------------------------------------
    public Object getItem(int position) { return settingInfos.get(position); }
    //----------------------------------------------------------------------------------------------
    public long getItemId(int position) { return position; }
    //----------------------------------------------------------------------------------------------
    public int getViewTypeCount() { return 2; }
    //----------------------------------------------------------------------------------------------
    public boolean hasStableIds() { return true; }
    //----------------------------------------------------------------------------------------------
    public int getItemViewType(int position) {

        SettingInfo itm = settingInfos.get(position);

        // LANG maps to view type 0 and TRANS to 1. Any other value builds the switch layout too,
        // so it also maps to 1. Recycled views are handed back by this type, so each holder cast in
        // getView depends on the mapping.
        if(itm.settingType == Constants.SETTING_TYPE.LANG) return 0;
        else if(itm.settingType == Constants.SETTING_TYPE.TRANS) return 1;

        return 1;
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SettingInfo itm = (SettingInfo) getItem(position);
        // The portrait row is 60 dp, 180 px at density 3; landscape is 51 dp, 153 px.
        int rowHeight = px(60);
        int _width = width;
        if (_orientantion == Configuration.ORIENTATION_LANDSCAPE) {
            rowHeight = px(51);
            _width = width / 2;
            int technocalUnitPadding = px(7);
        }

        if(MainActivity.isTablet) {
            _width = width / 2;
        }

        int conversationIconTopMargin = px(8);
        // Left inset of the icon; it also sets the right inset of the arrow and, less 3 dp, of the
        // switch.
        int conversationIconLeftMargin = px(16);
        int conversationTextLeftWidth = px(53);
        // Labels start 52 dp in, leaving room for the 24 dp icon placed 16 dp from the left.
        int conversationTextLeftMargin = px(52);

        if(itm.settingType == Constants.SETTING_TYPE.LANG) {
            if (convertView == null) {

                ViewHolderLangItm viewHolder = new ViewHolderLangItm();

                FrameLayout base = (FrameLayout) (convertView = new FrameLayout(context));
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));

                viewHolder.imageView = new ImageView(context);
                // The 24 dp icon is centered in the row: at density 3, 180 / 2 - 72 / 2 = 54 px
                // from the top.
                paramImage = new FrameLayout.LayoutParams(px(24), px(24));
                paramImage.leftMargin = conversationIconLeftMargin;
                paramImage.topMargin = rowHeight/ 2 - px(24) / 2;
                base.addView(viewHolder.imageView, paramImage);

                viewHolder.textView = new TextView(context);
                viewHolder.textView.setSingleLine(true);
                viewHolder.textView.setTypeface(robotoRegular);
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                viewHolder.textView.setTextColor(Constants.TEXT_COLOR_87);

                viewHolder.textViewLang = new TextView(context);
                viewHolder.textViewLang.setSingleLine(true);
                viewHolder.textViewLang.setTypeface(robotoRegular);
                viewHolder.textViewLang.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                viewHolder.textViewLang.setTextColor(Constants.TEXT_COLOR_87);

                base.measure(0, 0);
                // Both labels get the same width, 93 dp narrower than the layout width; their
                // vertical positions are set on every getView call below.
                paramText = new FrameLayout.LayoutParams(_width - conversationTextLeftWidth - px(40), FrameLayout.LayoutParams.WRAP_CONTENT);
                paramText.leftMargin = conversationTextLeftMargin;
                base.addView(viewHolder.textView, paramText);

                paramTextLang = new FrameLayout.LayoutParams(_width - conversationTextLeftWidth - px(40), FrameLayout.LayoutParams.WRAP_CONTENT);
                paramTextLang.leftMargin = conversationTextLeftMargin;
                base.addView(viewHolder.textViewLang, paramTextLang);


                viewHolder.arrow = new ImageView(context);
                viewHolder.arrow.setImageResource(R.drawable.icon_forward);

                paramArrow = new FrameLayout.LayoutParams(px(7), px(12));
                // The 7 dp arrow ends 16 dp before the layout edge, mirroring the icon's left
                // inset. At density 3 on a 1080 px screen, leftMargin is 1080 - 21 - 48 = 1011 px
                // and topMargin is 180 / 2 - 36 / 2 = 72 px.
                paramArrow.leftMargin = _width - px(7) - conversationIconLeftMargin;
                paramArrow.topMargin = rowHeight/ 2 - paramArrow.height / 2;

                base.addView(viewHolder.arrow, paramArrow);

                convertView.setTag(viewHolder);

            }
            ViewHolderLangItm holder = (ViewHolderLangItm) convertView.getTag();
            // Icon and lower text change per item; the top label is the same string resource for
            // every LANG row.
            holder.imageView.setImageResource(itm.resID);
            holder.textView.setText(R.string.Select_your_language);
            holder.textViewLang.setText(itm.messageText);

            // Measuring with an unspecified spec gives each label's natural one-line height, which
            // the centering below needs before the views are laid out.
            holder.textView.measure(0,0);
            holder.textViewLang.measure(0, 0);

            // stack the two lines and center them vertically as one block
            int t1h = holder.textView.getMeasuredHeight();
            int totalh = t1h  + holder.textViewLang.getMeasuredHeight();

            FrameLayout.LayoutParams hparam1 = (FrameLayout.LayoutParams)holder.textView.getLayoutParams();
            // For example, labels of 57 and 43 px make a 100 px block; in a 180 px row the first
            // starts at 90 - 50 = 40 px and the second at 97 px.
            hparam1.topMargin = rowHeight / 2 - totalh / 2;
            FrameLayout.LayoutParams hparam2 = (FrameLayout.LayoutParams)holder.textViewLang.getLayoutParams();
            hparam2.topMargin = hparam1.topMargin + t1h;

        }else {
            if (convertView == null) {

                ViewHolderTransItm viewHolder = new ViewHolderTransItm();

                FrameLayout base = (FrameLayout) (convertView = new FrameLayout(context));
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));

                viewHolder.imageView = new ImageView(context);
                paramImage = new FrameLayout.LayoutParams(px(24), px(24));
                paramImage.leftMargin = conversationIconLeftMargin;
                paramImage.topMargin = rowHeight/ 2 - px(24) / 2;
                base.addView(viewHolder.imageView, paramImage);

                viewHolder.textView = new TextView(context);
                viewHolder.textView.setSingleLine(true);
                viewHolder.textView.setTypeface(robotoRegular);
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                viewHolder.textView.setTextColor(Constants.TEXT_COLOR_87);

                viewHolder.toogleButton = new Switch(context);
                // getThumbDrawable and getTrackDrawable exist from API 16, so older devices keep
                // the default switch colors. MULTIPLY blends TEXT_COLOR_OTHER_USER into the
                // drawables' existing pixels rather than replacing them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    Drawable tmbdrawble = viewHolder.toogleButton.getThumbDrawable();
                    tmbdrawble.setColorFilter(Constants.TEXT_COLOR_OTHER_USER, PorterDuff.Mode.MULTIPLY);

                    Drawable trkdrawble = viewHolder.toogleButton.getTrackDrawable();
                    trkdrawble.setColorFilter(Constants.TEXT_COLOR_OTHER_USER, PorterDuff.Mode.MULTIPLY);
                }
                // The switch box is a fixed 120 by 20 dp, but its vertical centering uses the
                // switch's own measured height, which can differ from 20 dp.
                paramToogleButton = new FrameLayout.LayoutParams(px(120), px(20));

                viewHolder.toogleButton.measure(0, 0);
                // The switch's right edge sits 13 dp before the layout edge (the 16 dp inset less
                // 3 dp). At density 3 on a 1080 px screen, leftMargin is 1080 - 360 - 48 + 9 = 681
                // px.
                paramToogleButton.leftMargin = _width - paramToogleButton.width - conversationIconLeftMargin + px(3);
                paramToogleButton.topMargin = rowHeight/ 2 -  viewHolder.toogleButton.getMeasuredHeight() / 2;

                base.addView(viewHolder.toogleButton, paramToogleButton);

                // The label width subtracts the switch's measured width, not its 120 dp box, as
                // well as the 53 dp and 16 dp insets.
                paramText = new FrameLayout.LayoutParams(_width - conversationTextLeftWidth - viewHolder.toogleButton.getMeasuredWidth() - conversationIconLeftMargin , FrameLayout.LayoutParams.WRAP_CONTENT);
                paramText.leftMargin = conversationTextLeftMargin;

                base.addView(viewHolder.textView, paramText);

                convertView.setTag(viewHolder);
                // The checked state and dimming come from UserInfo only when the row is built,
                // before any listener is attached, so this setChecked does not reach anInterface.
                // A recycled switch row keeps the state its switch already shows.
                boolean b = UserInfo.getSharedInstance().isTranslateMessages;
                viewHolder.toogleButton.setChecked(b);
                viewHolder.imageView.setAlpha( b ? 1.0f : 0.5f);
                viewHolder.toogleButton.setAlpha( b ? 1.0f : 0.5f);
                viewHolder.textView.setAlpha( b ? 1.0f : 0.5f);

            }
            final ViewHolderTransItm holder = (ViewHolderTransItm) convertView.getTag();
            holder.imageView.setImageResource(itm.resID);
            holder.textView.setText(itm.messageText);
            holder.textView.measure(0,0);

            // Set on every call, replacing the previous listener, so each switch has one listener
            // bound to its own holder.
            holder.toogleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(anInterface != null) {
                        anInterface.toogleTranslateMessage(isChecked);
                    }

                        // Dimming runs whether or not anInterface is set: 1.0 when on and 0.5 when
                        // off, for the icon, the switch and the label.
                        holder.imageView.setAlpha( isChecked ? 1.0f : 0.5f);
                        holder.toogleButton.setAlpha( isChecked ? 1.0f : 0.5f);
                        holder.textView.setAlpha( isChecked ? 1.0f : 0.5f);

                }
            });


            // Uses the unspecified-spec height measured above to center the single label: a 57 px
            // label in a 180 px row gets 90 - 28 = 62 px.
            int t1h = holder.textView.getMeasuredHeight();
            FrameLayout.LayoutParams hparam1 = (FrameLayout.LayoutParams)holder.textView.getLayoutParams();
            hparam1.topMargin = rowHeight / 2 - t1h / 2;
        }

        return convertView;
    }
}
