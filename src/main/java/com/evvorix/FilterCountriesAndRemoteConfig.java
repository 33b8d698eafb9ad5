/*
 * Builds and keeps, in static fields, the country lists behind a country filter: a main list led
 * by the "ZZ" all-countries entry, a fixed five-code group, and a list of codes read by the
 * hide-filter-button check. The constructor fills the code arrays, builds the letter map, derives
 * flag file names, seeds per-country chances and then calls translate to fill and sort the
 * CountryInfo lists. Remote config updates replace the hide list and the chance map, and
 * rollConnectWithSelfCountry draws against those chances. Several static accessors construct an
 * instance with a null Context while none exists, and later name lookups use the stored Context.
 */
package com.evvorix;

import android.content.Context;
import android.util.Log;

import com.Constants;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FilterCountriesAndRemoteConfig {
    /**
     * Main codes; index 0 is "ZZ", which gets the shared all-countries file instead of a
     * letter-pair flag name.
     */
    private static String[] countries;
    /**
     * Parallel to countries: entry n is the file name for countries[n].
     */
    private static String[] countriesFileNames;

    /**
     * Codes checked by getCISByCountryCode; the same five also end the countries array.
     */
    private static String[] ruCountries;
    private static String[] ruCountriesFileNames;

    /**
     * Starts empty, so translate leaves arCountriesList empty; that list gets entries only from
     * updateSearchDisabledCountries.
     */
    private static String[] arCountires;
    private static String[] arCountiresFileNames;
    /**
     * Kept sorted with ZZ first; findCountryCodeAndAddIfNotFound may append to it and re-sort.
     */
    private static ArrayList<CountryInfo> countriesList;
    private static ArrayList<CountryInfo> ruCountriesList;
    /**
     * Entries matched by detectIfUserToHideFilterbuttonByCountryCode.
     */
    private static ArrayList<CountryInfo> arCountriesList;
    /**
     * Code to chance, compared with Math.random in rollConnectWithSelfCountry; a value of 1 or
     * more always wins, 0 or less never does.
     */
    private static HashMap<String,Float> chanceCountriesList;
    /**
     * Letter to code text; getFileNameByCode joins the entries for the two letters of a code.
     */
    private static HashMap<Character, String> alphabet;
    /**
     * Context from the latest constructor call, read by lookups outside translate.
     */
    private static Context mcontext;
    /**
     * Replaced by each constructor call; static accessors build an instance only while this is
     * null.
     */
    private static FilterCountriesAndRemoteConfig sharedInstance;

    public FilterCountriesAndRemoteConfig(Context context) {

        mcontext = context;
        // Set before the loops below because getFileNameByCode constructs an instance whenever
        // this is null, so setting it first stops that call from recursing.
        sharedInstance = this;

        countries = new String[] {"ZZ","AU","AR","BE","BG","BA","BR","GB","HU","VE","GR","DK","IL","IN","ID","IE","ES","IT","CA","CN","CO","LV","LT",
                "MK","MY","MX","NL","NZ","NO","PE","PL","PT","RO","RS","SK","SI","US","TW","TH","TR","PH","FI","FR","HR","CZ","CL","SE","KR","JP","AT","DE","CH"
                ,"BY","KZ","MD","RU","UA"};
        ruCountries = new String[] {"BY","KZ","MD","RU","UA"};

        arCountires = new String[] {};

        // Must run before the file-name loops, which read alphabet through getFileNameByCode.
        createEmojiAlphabet();

        countriesFileNames = new String[countries.length];
        for (int n = 0, l = countries.length; n < l; n++) {
            if (n == 0) countriesFileNames[n] = Constants.allCountriesFileName;
            else countriesFileNames[n] = getFileNameByCode(countries[n]);
        }

        ruCountriesFileNames = new String[ruCountries.length];
        for (int n = 0, l = ruCountries.length; n < l; n++) {
            ruCountriesFileNames[n] = getFileNameByCode(ruCountries[n]);
        }

        arCountiresFileNames = new String[arCountires.length];
        for (int n = 0, l = arCountires.length; n < l; n++) {
            arCountiresFileNames[n] = getFileNameByCode(arCountires[n]);
        }

        countriesList = new ArrayList<CountryInfo>();
        ruCountriesList = new ArrayList<CountryInfo>();
        arCountriesList = new ArrayList<CountryInfo>();

        chanceCountriesList = new HashMap<String, Float>();

        // Defaults that stay until updateChanceCountries clears and refills the map.
        chanceCountriesList.put("TR",0.9f);
        chanceCountriesList.put("AZ",0.9f);
        chanceCountriesList.put("PK",0.9f);
        chanceCountriesList.put("IN",0.9f);
        chanceCountriesList.put("AM",0.75f);
        chanceCountriesList.put("GE",0.75f);
        chanceCountriesList.put("IR",0.9f);
        chanceCountriesList.put("AL",0.9f);

        // Runs last because it reads the countriesFileNames built above.
        translate(context);
    }

    /**
     * Fails when the message has more than ui.maxLenStrToTrans characters or splits into more than
     * ui.maxWordsToTrans pieces on single spaces; both checks run. With a 3-word limit, "a b c d"
     * gives 4 pieces and fails; doubled spaces add empty pieces, while trailing ones are dropped
     * by split.
     */
    public static Boolean validateMessage(String message, UserInfo ui) {
        Boolean result = true;
        if(message.length() > ui.maxLenStrToTrans) result = false;
        String[] sPosts = message.split(" ");
        if(sPosts.length > ui.maxWordsToTrans) result = false;
        return result;
    }

    /**
     * Rebuilds all three lists from the code and file-name arrays, reading each name from the
     * string resource named by the code, then sorts the main list. A NullPointerException, as with
     * a null context, ends it early with lists partly filled; other exceptions, such as a missing
     * resource, propagate.
     */
    public static void translate(Context context) {
        try{
            countriesList.clear();
            ruCountriesList.clear();
            arCountriesList.clear();

            for (int n = 0, l = countries.length; n < l; n++) {
                CountryInfo ci = new CountryInfo();
                ci.countryCode = countries[n];
                ci.emojiFileName = countriesFileNames[n];

                ci.countryTranslatedName =
                        context.getString(
                                context.getResources().getIdentifier(countries[n], "string", context.getApplicationContext().getPackageName()));

                countriesList.add(ci);
            }

            for (int i = 0, l = ruCountries.length; i < l; i++) {
                CountryInfo ci = new CountryInfo();
                ci.countryCode = ruCountries[i];
                ci.emojiFileName = ruCountriesFileNames[i];

                ci.countryTranslatedName =
                        context.getString(
                                context.getResources().getIdentifier(ruCountries[i], "string", context.getApplicationContext().getPackageName()));

                ruCountriesList.add(ci);
            }

            for (int i = 0, l = arCountires.length; i < l; i++) {
                CountryInfo ci = new CountryInfo();
                ci.countryCode = arCountires[i];
                ci.emojiFileName = arCountiresFileNames[i];

                ci.countryTranslatedName =
                        context.getString(
                                context.getResources().getIdentifier(arCountires[i], "string", context.getApplicationContext().getPackageName()));

                arCountriesList.add(ci);
            }

            // Sorting here keeps ZZ first and orders the rest by names in the current locale.
            sortCountries();
        } catch(NullPointerException ex) {}
    }

    /**
     * Replaces arCountriesList with one entry per key, removing "disableSearchButton_" to get the
     * code, so "disableSearchButton_FR" becomes FR with its letter-pair file name. A code with no
     * string resource throws and leaves the list partly rebuilt.
     */
    public static void updateSearchDisabledCountries(Set<String> disabledCountries) {
        Log.w("logapp1","updateSearchDisabledCountries");
        arCountriesList.clear();
        Iterator<String> it = disabledCountries.iterator();
        while(it.hasNext()) {
            String s = it.next();

            CountryInfo ci = new CountryInfo();
            ci.countryCode = s.replace("disableSearchButton_","");

            ci.countryTranslatedName = mcontext.getString(
                    mcontext.getResources()
                            .getIdentifier(ci.countryCode, "string", mcontext.getApplicationContext().getPackageName()));

            ci.emojiFileName = getFileNameByCode(ci.countryCode);

            arCountriesList.add(ci);
        }
    }

    /**
     * Replaces the chance map: each key loses "chanceCountriesList_" and maps to the remote config
     * double read by the full key, narrowed to float, so "chanceCountriesList_TR" at 0.5 stores TR
     * mapped to 0.5.
     */
    public static void updateChanceCountries(Set<String> map, FirebaseRemoteConfig mFirebaseRemoteConfig) {
        Log.w("logapp1","updateChanceCountries");
        chanceCountriesList.clear();
        Iterator<String> it = map.iterator();
        while(it.hasNext()) {
            String s = it.next();
            chanceCountriesList.put(
                    s.replace("chanceCountriesList_",""),
                    (float) mFirebaseRemoteConfig.getDouble(s)
            );

        }
    }

    public static void updateServersList(Set<String> servers) {

    }

    /**
     * True only for codes in the chance map, and then only when a fresh Math.random value in [0,1)
     * falls below the chance: with TR at 0.9, a roll of 0.42 gives true and 0.95 gives false;
     * unlisted codes always give false.
     */
    public static boolean rollConnectWithSelfCountry(String countryCode) {
        boolean result = false;

        if(detectIsCustomChanceConnectionByCountryCode(countryCode)) {
            // The containsKey check above means the key is present here.
            float curChance = chanceCountriesList.get(countryCode);
            double roll = Math.random();

            Log.e("logapp1", "          " + curChance + "    " + roll);


            if(roll < curChance) result = true;
        }
        Log.e("logapp1", "   " + countryCode + "       " + result);
        return result;
    }

    public static boolean detectIsCustomChanceConnectionByCountryCode(String needle) {
        boolean result = false;
        if(chanceCountriesList.containsKey(needle)) result = true;
        return result;
    }

    /**
     * True when needle equals the code of any entry in arCountriesList; the scan continues past a
     * match without changing the result.
     */
    public static boolean detectIfUserToHideFilterbuttonByCountryCode(String needle) {
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);

        boolean result = false;
        for (int i = 0, l = arCountriesList.size(); i < l; i++) {
            if(needle.equals(arCountriesList.get(i).countryCode)) result = true;
        }
        return result;
    }

    public static void sortCountries() {
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);


        Collections.sort(countriesList, new Comparator<CountryInfo>() {
                    @Override
                    public int compare(CountryInfo val1, CountryInfo val2) {
                        // ZZ is tested on both sides so it sorts first whichever argument it
                        // arrives as; the rest compare by translated name ignoring case.
                        if(val1.countryCode.equals("ZZ")) return -1;
                        if(val2.countryCode.equals("ZZ")) return 1;
                        return val1.countryTranslatedName.compareToIgnoreCase(val2.countryTranslatedName);
                    }
                });
    }

    /**
     * Always returns a new CountryInfo, not a list entry. If needle is already listed, the result
     * is the ZZ placeholder with no name; otherwise it carries needle, its file name and resource
     * name and is added and re-sorted. If a lookup throws, the result keeps the fields set so far
     * and is not added.
     */
    public static CountryInfo findCountryCodeAndAddIfNotFound(String needle) {
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);

        boolean searchSuccess = false;
        CountryInfo result = new CountryInfo();
        result.countryCode = "ZZ";
        result.emojiFileName = Constants.allCountriesFileName;

        for (int i = 0, l = countriesList.size(); i < l; i++) {
            if (countriesList.get(i).countryCode.equals(needle)){
                searchSuccess = true;
                break;
            }

        }
        if (!searchSuccess) {
            try{
                result.countryCode = needle;
                result.emojiFileName = getFileNameByCode(needle);
                result.countryTranslatedName = mcontext.getString(
                        mcontext.getResources().getIdentifier(needle, "string", mcontext.getApplicationContext().getPackageName()));

            } catch(Exception ex) {
                // Marking success here keeps a failed entry out of the list below.
                searchSuccess = true;
            }
            if(!searchSuccess) {
                countriesList.add(result);
                sortCountries();
            }
        }
        return result;

    }

    /**
     * A two-character code becomes "emoji_" plus the alphabet text for each letter joined by "_",
     * so "US" gives "emoji_1f1fa_1f1f8"; any other length returns the all-countries file name, and
     * a character outside A to Z appears as the text "null".
     */
    public static String getFileNameByCode(String needle) { // логика определения флага из имени кода
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);


        String result = Constants.allCountriesFileName;

        if(needle.length() == 2) {
            char n1 = needle.charAt(0);
            char n2 = needle.charAt(1);

            result = "emoji_" + ( alphabet.get(n1) + "_" + alphabet.get(n2) );



        }

        return result;

    }

    /**
     * Covers uppercase A to Z only and must run before getFileNameByCode is used.
     */
    public static void createEmojiAlphabet() {
        alphabet = new HashMap<Character, String>();
        alphabet.put('A',"1f1e6");
        alphabet.put('B',"1f1e7");
        alphabet.put('C',"1f1e8");
        alphabet.put('D',"1f1e9");
        alphabet.put('E',"1f1ea");
        alphabet.put('F',"1f1eb");
        alphabet.put('G',"1f1ec");
        alphabet.put('H',"1f1ed");
        alphabet.put('I',"1f1ee");
        alphabet.put('J',"1f1ef");
        alphabet.put('K',"1f1f0");
        alphabet.put('L',"1f1f1");
        alphabet.put('M',"1f1f2");
        alphabet.put('N',"1f1f3");
        alphabet.put('O',"1f1f4");
        alphabet.put('P',"1f1f5");
        alphabet.put('Q',"1f1f6");
        alphabet.put('R',"1f1f7");
        alphabet.put('S',"1f1f8");
        alphabet.put('T',"1f1f9");
        alphabet.put('U',"1f1fa");
        alphabet.put('V',"1f1fb");
        alphabet.put('W',"1f1fc");
        alphabet.put('X',"1f1fd");
        alphabet.put('Y',"1f1fe");
        alphabet.put('Z',"1f1ff");
    }

    /**
     * Returns "CIS" when needle is in ruCountries, otherwise "World"; before any constructor call
     * the array is null, so it logs and returns "World".
     */
    public static String getCISByCountryCode(String needle) {
        String result = "World";
        if(ruCountries == null) {
            Log.e("logapp1", "filter countries not init");
        } else {
            for (int i = 0, l = ruCountries.length; i < l; i++) {
                if(needle.equals(ruCountries[i])) result = "CIS";
            }
        }
        return result;
    }

    /**
     * Selects exactly the entries whose code equals needle and clears the rest; a null needle
     * throws on the first entry, and the catch leaves every flag unchanged.
     */
    public static void setDefaultSelectedCountryByCode(String needle) {
        try{
            for (int i = 0, l = countriesList.size(); i < l; i++) {
                if (needle.equals(countriesList.get(i).countryCode)) {
                    countriesList.get(i).selected = true;
                } else {
                    countriesList.get(i).selected = false;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * True when any entry in countriesList has the code needle.
     */
    public static Boolean findCountryInfoByCountryCode(String needle) {
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);

        boolean searchSuccess = false;

        for (int i = 0, l = countriesList.size(); i < l; i++) {
            if (needle.equals(countriesList.get(i).countryCode)) {
                searchSuccess = true;
            }
        }
        return searchSuccess;
    }

    /**
     * Always returns a fresh copy: the ZZ placeholder with an empty name when needle is absent,
     * otherwise the matching code and file name with the name reread through the stored Context.
     */
    public static CountryInfo getCountryInfoByCountryCode(String needle) {
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);

        CountryInfo result = new CountryInfo();
        result.countryCode = "ZZ";
        result.emojiFileName = Constants.allCountriesFileName;
        result.countryTranslatedName = "";

        for (int i = 0, l = countriesList.size(); i < l; i++) {
            if (needle.equals(countriesList.get(i).countryCode)) {
                result.countryCode = countriesList.get(i).countryCode;
                result.emojiFileName = countriesList.get(i).emojiFileName;
                result.countryTranslatedName = mcontext.getString(mcontext.getResources()
                        .getIdentifier(result.countryCode, "string", mcontext.getApplicationContext().getPackageName()));
            }
        }
        return result;
    }

    /**
     * Returns the live list, not a copy, so caller changes reach every other reader.
     */
    public static ArrayList<CountryInfo> getRuCountries() {
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);

        return ruCountriesList;
    }

    /**
     * Returns the live list; callers that add or reorder entries change what sortCountries and the
     * lookups see.
     */
    public static ArrayList<CountryInfo> getCountries() {
        if(sharedInstance == null) sharedInstance = new FilterCountriesAndRemoteConfig(null);

        return countriesList;
    }
}
