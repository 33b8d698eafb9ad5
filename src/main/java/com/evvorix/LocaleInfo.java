/*
 * Holds a locale code and display name, with a selection flag that starts false.
 */
package com.evvorix;

public class LocaleInfo {
    public String code;
    public String displayName;
    public Boolean selected = false;

    public LocaleInfo(String _code, String _displayName) {
        code = _code;
        displayName = _displayName;
    }
}
