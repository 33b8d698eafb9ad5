/*
 * Holds one setting entry: its type, text, resource id and a selection flag.
 */
package com.evvorix;

public class SettingInfo {
    public int settingType;
    public String messageText;
    public int resID;

    public boolean selected = false;
}
