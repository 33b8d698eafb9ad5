/*
 * Pairs a user type with a drawable resource id, defaulting to the male avatar.
 */
package com.evvorix;

import com.dortador.android.R;

public class SexInfo {
    public int type = 0; // type of user
    public int resID = R.drawable.avatar_male;

    public SexInfo(int _type, int _resID) {
        type = _type;
        resID = _resID;
    }
}
