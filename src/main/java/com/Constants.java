/*
 * Holds the app's shared settings as mutable statics: service endpoints, request codes, layout
 * sizes, parsed colours, and holder classes of int codes that stand in for enums. The layout sizes
 * start as dp values. convertDpToPxs overwrites them in place with pixel values for the current
 * screen, and resetParams puts the dp values back. Because of this, the values read elsewhere
 * depend on which of the two ran last. Every colour is parsed once, when the class is first
 * loaded.
 */
package com;

import android.content.Context;
import android.graphics.Color;

import com.dortador.android.MainActivity;

public class Constants {

    /**
     * Endpoint strings are public and non-final, so any code can replace them at runtime.
     */
    public static String API_CHAT_URL_LOGIN = "wss://chat.example:8080/ws";
    public static String API_CHAT_RULES = "https://rules.example/api/v1/pages/chatroulette_rules";

    public static String API_URL_REGULAR_BAD_WORDS = "https://filter.example/9iZF8CzgS8jC7SkBRfrCcA";
    public static String API_URL_UNBAN = "https://filter.example/api/v1/bans/unban/";
    public static String API_TRANSLATOR_URL = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0";

    /**
     * Three consecutive request codes with distinct values.
     */
    public static int ListCountryRequestCode = 1234;
    public static int RulesRequestCode = 1235;
    public static int ANOTHER_CODE = 1236;

    /**
     * Shadow and border offsets are raw pixel counts. convertDpToPxs chooses them from the screen
     * density instead of scaling them. SHADOW_OFFSET_HORIZONTAL is never changed by that method.
     */
    public static int SHADOW_OFFSET_BOTTOM = 6;
    public static int SHADOW_OFFSET_HORIZONTAL = 2;
    public static int BORD_OFFSET = 9;
    public static int BORD_OFFSET_BUTTON = 16;

    public static String MSG = "Msg";

    public static String SKU_UNBAN = "unban";

    public static int ID_CLASH_ERROR = 4;

    public static int BITMAP_SIZE = 160;
    public static int REP_PIC_STACK = 10;

    public static int MAX_CAM_W = 640;
    public static int MAX_CAM_H = 480;
    public static int MAX_CAM_FPS = 30;
    public static int previewSize = 32;


    /**
     * These sizes are in dp until convertDpToPxs runs. After that they hold pixels until
     * resetParams restores the dp values.
     */
    public static int INPUT_MARGIN = 4;
    public static int INPUT_HEIGHT = 39;
    public static int HEADER_HEIGHT = 51;
    public static int INPUT_HOR_MARGIN = 7;
    public static int INPUT_HOR_MARGIN2 = 7;
    public static int ALERT_WINDOW_MARGIN = 12;
    public static int consmoothtime = 10;

    public static String kDefaultRoomWorld = "world";

    public static int ORIGIN_ID = 3018;

    public static String allCountriesFileName = "emoji_1f30e";
    public static String allCountriesVectorFileName = "emoji_vector_1f30e";

    public enum SysMess {
        CONNECTED, WELCOME, FITLER_SEARCHING, STOP, NETERR, UNKNOW;
    };

    public enum UserType {
        OTHER, SELF, SYS;
    };

    public enum UserAlign {
        RIGHT, LEFT, UNKNOW;
    };

    public static class ObserverType {
        public static final int Unknow = 0;
        public static final int User = 1;
        public static final int Admin = 2;
    };

    public static class BadUserPopupActivityInfoType {
        public static final int EASY = 0;
        public static final int MEDIUM = 1;
        public static final int HARD = 2;
    };

    public static class DataTemplate {
        public static final int UNBAN = 0;
    }


    public static class SETTING_TYPE{
        public static final int UNKNOW = 0;
        public static final int LANG = 1;
        public static final int TRANS = 2;
    };

    public static class MESSAGE_TRANSLATION_STATE {
        public static final int UNKNOW = 0;
        public static final int TRANSLATED = 1;
        public static final int WAITING = 2;
        public static final int NOT_TRANSLATED = 3;
    };

    public static class ViewPosition {
        public static final int START_APP = 0;
        public static final int UNBAN_WINDOW = 1;
    };

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, which would fail
     * class initialisation. In the eight-digit form the first byte is alpha; for example, 0x7D in
     * HALF_WHITE_COLOR is 125 of 255, about half opacity.
     */
    public static int NOTIFICATION_BG_COLOR = Color.parseColor("#f3862b");
    public static int HALF_WHITE_COLOR = Color.parseColor("#7Dffffff");
    public static int DIVIDER_COLOR = Color.parseColor("#e0e0e0");
    public static int TAP_COUNTRY_HL_COLOR = Color.parseColor("#fce1ca");
    public static int RED_SHADOW_BUTTON = Color.parseColor("#da5e00");
    public static int GREEN_SHADOW_BUTTON = Color.parseColor("#2990c1");
    public static int HEADER_COLOR_TOP_LIN_GRAD = Color.parseColor("#48000000");
    public static int HEADER_COLOR = Color.parseColor("#f5f5f5");
    public static int REPORT_ABUSE_COLOR = Color.parseColor("#368fc7");
    public static int TEXT_COLOR_OTHER_USER_BUBBLE = Color.parseColor("#ffffff");
    public static int TEXT_COLOR_SELF_USER_BUBBLE = Color.parseColor("#ffffff");
    public static int TEXT_COLOR_SYS_BUBBLE = Color.parseColor("#ffffff");
    public static int BLACK_COLOR_15 = Color.parseColor("#33000000");
    public static int TEXT_COLOR_75 = Color.parseColor("#BF000000");
    public static int TEXT_COLOR_87 = Color.parseColor("#d9000000");
    public static int TEXT_COLOR_OTHER_USER = Color.parseColor("#f3862b");
    public static int TEXT_COLOR_SELF_USER = Color.parseColor("#368fc7");
    public static int LOADER_COLOR = Color.parseColor("#368fc7");
    public static int BORDER_COLOR = Color.parseColor("#e1e1e1");
    public static int BACKGRUND_COLOR2 = Color.parseColor("#f5f5f5");
    public static int BACKGRUND_COLOR = Color.parseColor("#eeeeee");
    public static int HINT_TEXT_COLOR1 = Color.parseColor("#26000000");
    public static int HINT_TEXT_COLOR = Color.parseColor("#4C000000");
    public static int BUTTON_START_DISABLE_COLOR = Color.parseColor("#6b90c5");
    public static int BUTTON_STOP_DISABLE_COLOR = Color.parseColor("#d37675");
    public static int BUTTON_START_COLOR_CENTER_GRAD = Color.parseColor("#51b58e");
    public static int BUTTON_START_COLOR_BOTTOM_GRAD = Color.parseColor("#8ad1b5");
    public static int BUTTON_START_COLOR_TOP_GRAD = Color.parseColor("#68c19e");
    public static int BUTTON_START_COLOR_BOTTOM_BORDER = Color.parseColor("#9fdcc4");
    public static int BUTTON_START_COLOR_TOP_BORDER = Color.parseColor("#42a77f");
    public static int BUTTON_START_COLOR_BOTTOM_BORDER2 = Color.parseColor("#50b58d");
    public static int BUTTON_STOP_COLOR_BOTTOM_GRAD = Color.parseColor("#f4987b");
    public static int BUTTON_STOP_COLOR_CENTER_GRAD = Color.parseColor("#ee6c44");
    public static int BUTTON_STOP_COLOR_TOP_GRAD = Color.parseColor("#f17e5b");
    public static int BUTTON_STOP_COLOR_BOTTOM_BORDER = Color.parseColor("#f6a88f");
    public static int BUTTON_STOP_COLOR_TOP_BORDER = Color.parseColor("#e15e36");
    public static int BUTTON_STOP_COLOR_DIS = Color.parseColor("#d1706f");
    public static int BUTTON_START_COLOR_DIS = Color.parseColor("#537dbb");
    public static int BUTTON_GREY_COLOR_BOTTOM_GRAD = Color.parseColor("#f3f3f3");
    public static int BUTTON_GREY_COLOR_CENTER_GRAD = Color.parseColor("#f3f3f3");
    public static int BUTTON_GREY_COLOR_TOP_GRAD = Color.parseColor("#f3f3f3");
    public static int BUTTON_GREY_COLOR_BOTTOM_HL_BORDER = Color.parseColor("#dadada");
    public static int BUTTON_GREY_COLOR_TOP_HL_BORDER = Color.parseColor("#fefefe");
    public static int BUTTON_GREY_COLOR_VERT_BORDER = Color.parseColor("#d0d0d0");
    public static int BUTTON_GREY_COLOR_BOTTOM_BORDER = Color.parseColor("#c4c4c4");
    public static int BUTTON_GREY_COLOR_TOP_BORDER = Color.parseColor("#d8d8d8");

    public static int SEND_BUTTON_TOP_GRAIDENT_COLOR = Color.parseColor("#3869B0");
    public static int SEND_BUTTON_BOTTOM_GRAIDENT_COLOR = Color.parseColor("#194A91");

    public static int MALE_MESSAGE_BACKGROUND_COLOR = Color.parseColor("#E2EDF5");
    public static int FEMALE_MESSAGE_BACKGROUND_COLOR = Color.parseColor("#F5E6F6");
    public static int UNKNOW_MESSAGE_BACKGROUND_COLOR = Color.parseColor("#EAEAEA");


    /**
     * Each size is multiplied by density and rounded, so the fields must hold dp values on entry.
     * Calling this twice without resetParams in between scales values that are already pixels. For
     * example, INPUT_HEIGHT 39 at density 3 becomes 117, and a second call would give 351.
     * INPUT_HOR_MARGIN2 is converted like the others.
     */
    public static void convertDpToPxs(Context context){
        INPUT_MARGIN = px(INPUT_MARGIN, context);
        INPUT_HEIGHT = px(INPUT_HEIGHT, context);
        HEADER_HEIGHT = px(HEADER_HEIGHT, context);
        INPUT_HOR_MARGIN = px(INPUT_HOR_MARGIN, context);
        ALERT_WINDOW_MARGIN = px(ALERT_WINDOW_MARGIN, context);
        INPUT_HOR_MARGIN2 = px(INPUT_HOR_MARGIN2, context);

        // px(1f) is 1 when the density rounds to 1, that is, between 0.5 and just under 1.5. Such
        // screens get SHADOW_OFFSET_BOTTOM 3, BORD_OFFSET 6 and BORD_OFFSET_BUTTON 9. All other
        // densities get 6, 12 and 18.
        if( px(1f, context) == 1 ) {
            SHADOW_OFFSET_BOTTOM = 3;
            BORD_OFFSET = SHADOW_OFFSET_BOTTOM*2;
        }else{
            SHADOW_OFFSET_BOTTOM = 6;
            BORD_OFFSET = SHADOW_OFFSET_BOTTOM*2;
        }

        // Computed after both branches, so it always equals three times SHADOW_OFFSET_BOTTOM.
        BORD_OFFSET_BUTTON = SHADOW_OFFSET_BOTTOM+BORD_OFFSET;

    }

    /**
     * Restores the dp values so that convertDpToPxs can be applied again. HEADER_HEIGHT becomes 67
     * on tablets, which differs from its initial 51, so the header is only tablet-sized after this
     * call. The shadow and border offsets are left as they are.
     */
    public static void resetParams(){
        INPUT_MARGIN = 4;
        INPUT_HEIGHT = 39;
        HEADER_HEIGHT = MainActivity.isTablet ? 67 : 51;
        INPUT_HOR_MARGIN = 7;
        ALERT_WINDOW_MARGIN = 12;
        INPUT_HOR_MARGIN2 = 7;
    }

    public static class ButtonType {
        public static final int STOP = 0;
        public static final int START = 1;
        public static final int GREY = 2;
        public static final int FILTER = 3;
        public static final int SEX = 4;
        public static final int SEND = 5;
    }

    public static class AppUpdatePosition {
        /**
         * NO_UPDATE is -1, so it cannot collide with the non-negative position codes.
         */
        public static final int NO_UPDATE = -1;
        public static final int UPDATE_AT_START_WITH_VERSION = 0;
        public static final int UPDATE_AT_UNBAN_WITH_VERSION = 1;
        public static final int UPDATE_AT_START_IGNORE_VERSION = 2;
        public static final int UPDATE_AT_UNBAN_IGNORE_VERSION = 3;
    }

    public static int AVATAR_WIDTH = 0;
    public static int AVATAR_WIDTH2 = 0;

    /**
     * Converts dp to whole pixels by rounding dp times density. For example, 3 dp at density 2.75
     * is 8.25, which rounds to 8. It reads the density from the given context each time.
     */
    public static int px(float dps, Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dps * density);
    }

}
