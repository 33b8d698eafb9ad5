/*
 * Holds one locale's code and its word map, with a selection flag that starts false.
 */
package com.evvorix;

import java.util.HashMap;

public class CachedLocaleWordsInfo {
    public String code;
    public HashMap<String,String> words;
    public Boolean selected = false;

    public CachedLocaleWordsInfo(String code, HashMap<String,String> words) {
        this.code = code;
        this.words = words;
    }
}
