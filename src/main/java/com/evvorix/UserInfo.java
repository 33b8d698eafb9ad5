/*
 * Holds one user's identity, translation settings and filter flags, with the most recently built
 * instance kept as the shared one. Setters store raw inputs, and the specify methods turn them
 * into flags. The country list plus the static userCountry decides disableTrans. The sorted popup
 * list plus the user type, country and room picks badUserPopupActivityInfo. specifyUser sorts the
 * other side's JSON data into a user type and ignore flags. specifyBadUserPopupActivityInfo does
 * nothing until _userType, userCountry and _list are all set, so it must run after those are
 * supplied.
 */
package com.evvorix;

import android.content.Context;

import com.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public String userId = "";
    public Date createdAt = null;
    public String initalAddr = "";
    public String createdAtStr = "";
    public String hmac = "";

    public Boolean preIsSelfCountry = false;
    public Boolean isSelfCountry = false;
    public Boolean isHideFilterButton = false;
    public Boolean isArabCountry = false;
    public int numBans = 0;
    public Boolean markedAsSuspected = false;
    public Boolean markedAsFemale = false;
    public int _userType = -1;

    public JSONObject originExtraUserData = null;

    /**
     * Every constructor call overwrites this, so it points at the newest instance, not necessarily
     * the first one created.
     */
    public static UserInfo userInfo;

    public JSONObject dialogData = null;

    public SexInfo sexInfo;

    public Boolean isTranslateMessages = false;
    public Boolean isTranslateMessagesFromOtherSide = false;
    public Boolean disableTrans = false;
    public String translateFrom = "";
    public String translateTo = "";
    public String interlocutorPreviewFrame = null;
    public String previewPic = null;

    public boolean ignoreBadFilterEnabled = false;
    public boolean ignoreBadFilterActive = false;
    public boolean ignoreForFemaleMarked = false;
    public boolean ignoreForPayedUser = false;
    public int ignorePayedUserCountUnbanTracehold = 0;

    public int maxWordsToTrans = 8;
    public int maxLenStrToTrans = 40;

    public BadUserPopupActivityInfo badUserPopupActivityInfo = null;

    public String[] countriesWithoutTranslate = null;

    /**
     * Creates an instance only when none has been built yet; otherwise it returns whichever
     * instance the constructor last stored.
     */
    public static UserInfo getSharedInstance() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public int currentTime = 0;
    public int currentConnectionStep = 0;

    /**
     * Static and shared by all instances; while it is null, both country-based specify methods
     * return without changing anything.
     */
    public static CountryInfo userCountry;

    public String room = "";

    /**
     * The value under the given key is itself a JSON string and is parsed a second time. Results
     * go to the static userInfo, not this. If a key is missing, fields assigned before it keep
     * their new values.
     */
    public void specifyDialogData(JSONObject dialogData, String key) {
        try {
            JSONObject dataObj = new JSONObject(dialogData.getString(key));
            userInfo.isTranslateMessagesFromOtherSide = dataObj.getBoolean("translate");
            userInfo.translateTo = dataObj.getString("language");
            userInfo.interlocutorPreviewFrame = dataObj.getString("preview");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The check runs at once only if the country is already known; otherwise
     * specifyDisCountiresForTrans must be called again after userCountry is set.
     */
    public void setCountiresWithoutTranslate(String[] countries) {
        countriesWithoutTranslate = countries;
        if (userCountry != null) {
            specifyDisCountiresForTrans();
        }
    }

    public void specifyDisCountiresForTrans() {
        if (countriesWithoutTranslate == null) return;
        if (userCountry == null) return;

        // The match is exact and case-sensitive. A match only ever sets disableTrans to true;
        // nothing here resets it, so calling again with a list that lacks the country leaves it
        // true. Example: code "AB" with list ["CD","AB"] matches at i=1.
        for(int i = 0, size = countriesWithoutTranslate.length; i < size; i++) {
            if (userCountry.countryCode.equals(countriesWithoutTranslate[i])) {
                disableTrans = true;
                break;
            }
        }
    }

    public ArrayList<BadUserPopupActivityInfo> _list = null;

    public void specifyBadUserPopupActivityInfo() {
        if (_userType == -1) return;
        if (userCountry == null) return;
        if (_list == null) return;

        // Sorts ascending by type. Because _list holds the caller's list reference, the caller's
        // list is reordered in place; entries with equal type keep their order, since
        // Collections.sort is stable.
        Collections.sort(_list, new Comparator<BadUserPopupActivityInfo>() {
            public int compare(BadUserPopupActivityInfo a, BadUserPopupActivityInfo b) {
                if (a.type < b.type) {
                    return -1;
                } else if (a.type > b.type) {
                    return 1;
                }
                return 0;
            }
        });

        BadUserPopupActivityInfo info;
        int size1 = _list.size();
        // Each entry that matches the user type, the country or the room overwrites the earlier
        // pick. The last matching entry therefore wins, unless the EASY check below stops the loop
        // first.
        for(int j = 0; j < size1; j ++) {
            info = _list.get(j);
            if (_userType == info.userType) {
                badUserPopupActivityInfo = info;
            }

            int strSize = info.coutries.length;
            for(int i = 0; i < strSize; i++) {
                if (userCountry.countryCode.equals(info.coutries[i])) {
                    badUserPopupActivityInfo = info;
                    break;
                }
            }

            if (room.equals(info.room)) {
                badUserPopupActivityInfo = info;
            }

            // An EASY pick ends the search, so later entries cannot replace it.
            if (badUserPopupActivityInfo != null && badUserPopupActivityInfo.type == Constants.BadUserPopupActivityInfoType.EASY) {
                break;
            }
        }
    }

    /**
     * Registers the new object as the shared instance, replacing any earlier one.
     */
    public UserInfo() {
        userInfo = this;
    }

    /**
     * Starts at type 1. A positive ban count gives type 2, and a positive unban count or a female
     * mark then gives type 0, whichever comes later. Example: UserIdBanNum 3 and UserIdUnbanNum 1
     * end as type 0 with numBans 3. If a JSONException occurs partway, fields already set keep
     * their values and the user is still returned.
     */
    public static UserInfo specifyUser(JSONObject fromOtherSideUser, UserInfo user, Context context) {
        user._userType = 1;

        try {

            if (fromOtherSideUser.has("UserIdBanNum")) {
                int tmpIgNum = fromOtherSideUser.getInt("UserIdBanNum");
                if (tmpIgNum > 0) {
                    user._userType = 2;
                    user.numBans = tmpIgNum;
                }
            }
            if (fromOtherSideUser.has("UserIdUnbanNum")) {
                int tmpIgNum = fromOtherSideUser.getInt("UserIdUnbanNum");
                if (tmpIgNum > 0) {
                    user._userType = 0;
                    if (user.ignoreForPayedUser) {
                        // With the default threshold of 0, any positive unban count turns on the
                        // ignore flag when ignoreForPayedUser is set.
                        if (tmpIgNum >= user.ignorePayedUserCountUnbanTracehold) {
                            user.ignoreBadFilterActive = true;
                        }
                    }
                }
            }

            if (fromOtherSideUser.has("AttachedData")) {
                // AttachedData is itself a JSON string, so it is parsed a second time.
                JSONObject parmObj = new JSONObject(fromOtherSideUser.getString("AttachedData"));
                if (parmObj.has("MarkedAsFemale") && parmObj.getBoolean("MarkedAsFemale") == true) {
                    user._userType = 0;
                    user.markedAsFemale = true;

                    if (user.ignoreForFemaleMarked) {
                        user.ignoreBadFilterActive = true;
                    }
                }
                if (parmObj.has("MarkedAsSuspected") && parmObj.getBoolean("MarkedAsSuspected") == true) {
                    user.markedAsSuspected = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    public void setUserType(int type) {
        _userType = type;
    }

    public void setBadUserPopupActivityInfoList(ArrayList<BadUserPopupActivityInfo> list) {
        _list = list;
    }

    public void setCreatedAt(String dateStr) {
        createdAtStr = dateStr;
        // The 'Z' is quoted as literal text, so the time is read in the device's default time
        // zone, not as UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, createdAt becomes null while createdAtStr still keeps the raw string.
        createdAt = date;
    }

    public void setHmac(String str) {
        hmac = str;
    }

    public void setInitalAddr(String str) {
        initalAddr = str;
    }

    public void setUserId(String str) {
        userId = str;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getHmac() {
        return hmac;
    }

    public String getInitialAddr() {
        return initalAddr;
    }

    public String getUserId() {
        return userId;
    }
}
