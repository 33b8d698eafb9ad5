/*
 * Holds one country's code, flag file name, translated name, virtual code and selection flag.
 */
package com.evvorix;

import android.content.Context;

public class CountryInfo {
    public String countryCode;
    public String emojiFileName;
    public String countryTranslatedName;
    public String virtualCountryCode;
    public boolean selected = false;

    /**
     * Looks up a string resource named exactly as countryCode in the app package; any failure,
     * such as a missing resource, is swallowed and leaves the previous name in place.
     */
    public void translate(Context mctx) {
        try{
            countryTranslatedName = mctx.getString(
                    mctx.getResources().getIdentifier(countryCode,
                            "string",
                            mctx.getApplicationContext().getPackageName()));
        } catch(Exception ex) {}
    }
}
