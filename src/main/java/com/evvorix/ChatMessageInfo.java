/*
 * Holds one chat message: its text and translation, sender type, alignment, country,
 * system-message kind, state and an extra-info flag, plus the Context that setText uses to turn a
 * string resource id into text.
 */
package com.evvorix;

import android.content.Context;

import com.Constants;

public class ChatMessageInfo {
    public int idMessage;
    public Constants.UserType userType;
    public Constants.UserAlign userAlign;
    public String messageText;
    public String messageTextTranslated;
    public CountryInfo countryInfo;
    public Constants.SysMess sysType = Constants.SysMess.UNKNOW;

    public int state = 0;
    public boolean showExtInfo = true;
    Context context;

    public ChatMessageInfo(Context context) {
        this.context = context;
    }


    public final void setText(String s) {
        messageText = s;
    }

    /**
     * Resolves res through the Context given to the constructor, so a null Context throws here.
     */
    public final void setText(int res) {
        messageText = context.getString(res);
    }

}
