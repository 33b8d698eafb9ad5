package com.evvorix;

import com.Constants;

/**
 * Plain holder of popup limits; all numeric fields start at 0 and arrays and room start null.
 */
public class BadUserPopupActivityInfo {

        public int step = 0;
        public int type;
        public int maxTimeLimit = 0; // max time limits
        public int pictureTracehold = 0;
        public int connectionLimit = 0;
        public int userType = 0;
        public String[] coutries = null;
        public String room = null;

    /**
     * Maps "easy", "medium" and "hard" to EASY, MEDIUM and HARD; any other text gives -1. A null
     * type throws from the switch.
     */
    public static int stringTypeToInt(String type) {
        switch (type) {
            case "easy" :
                return Constants.BadUserPopupActivityInfoType.EASY;
            case "medium" :
                return Constants.BadUserPopupActivityInfoType.MEDIUM;
            case "hard" :
                return Constants.BadUserPopupActivityInfoType.HARD;
        }
        return -1;
    }

}
