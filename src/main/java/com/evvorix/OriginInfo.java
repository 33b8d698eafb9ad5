/*
 * Holds per-origin settings, a url, a view position and a minimum version code, with defaults of
 * empty, -1 and 0.
 */
package com.evvorix;

import org.json.JSONException;
import org.json.JSONObject;

public class OriginInfo {
    public String url = "";
    public int viewPosition = -1;
    public int minVersionCode = 0;

    /**
     * Reads PerOriginData from origin as a string, parses it as JSON and writes url, viewPosition
     * and minVersionCode into ui, which is returned. A JSON error stops at the failing key and is
     * printed, so earlier fields keep their new values and later ones keep their old values.
     */
    public static OriginInfo specifyOriginInfo(JSONObject origin, OriginInfo ui) {
        if (origin.has("PerOriginData")) {
            try {
                String perOriginDataJSON = origin.getString("PerOriginData");
                JSONObject perOriginData = new JSONObject(perOriginDataJSON);
                ui.url = perOriginData.getString("url");
                ui.viewPosition = perOriginData.getInt("viewPosition");
                ui.minVersionCode = perOriginData.getInt("minVersionCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ui;
    }
}
