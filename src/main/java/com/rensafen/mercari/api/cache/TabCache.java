/*
 * Keeps the app's tab list as a JSON array file named tabs in tabs_dir under the files directory.
 * The file is seeded from the bundled data/tabs.json asset when it doesn't exist. Responses flow
 * through saveFromResponse, saveTabs and normalizeTabs to disk, and loadTabs reads the file back.
 * Every method is static synchronized on the class, so this class's reads and writes of the file
 * don't interleave.
 */
package com.rensafen.mercari.api.cache;

import android.content.res.AssetManager;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.CacheDirs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * タブ
 */
public class TabCache {

    /**
     * Only the absence of the file triggers a reload; an existing file is kept as it is.
     */
    public synchronized static void refreshIfMissing(boolean needConnection){
        File dir = getDirectory();
        if (dir != null && !new File(dir, "tabs").exists()) {
            loadDefaultTabs();
        }
    }

    /**
     * Expects the response to wrap the tabs in a data object.
     */
    public synchronized static boolean saveFromResponse(JSONObject data) {
        JSONObject dataJson = data.optJSONObject("data");
        return saveTabs(dataJson);
    }

    public synchronized static boolean saveTabs(JSONObject dataJson) {
        File dir = getDirectory();
        if (dir == null) {
            return false;
        }
        JSONArray tabs = dataJson.optJSONArray("tabs");
        try {
            StorageUtil.writeJsonArray(dir, "tabs", normalizeTabs(tabs));
        } catch (IOException e) {
            Logger.error("Debug", "can't save tabs.", e);
            return false;
        }

        return true;
    }

    /**
     * Copies id, name, position and type as strings and parameters as its JSON text; each tab must
     * carry a parameters object. It then sorts by position ascending. optInt parses the string
     * form, so 10 sorts after 2, and a non-numeric position counts as 0. The sort is stable, so
     * ties keep their input order.
     */
    public synchronized static JSONArray normalizeTabs(JSONArray tabs) {
        int len = tabs.length();
        JSONObject tab;
        JSONObject ret;

        ArrayList<JSONObject> list = new ArrayList<>();
        for(int i = 0; i < len; i++) {
            tab = tabs.optJSONObject(i);
            ret = new JSONObject();
            JsonUtils.putOpt(ret, "id", JsonUtils.optString(tab, "id"));
            JsonUtils.putOpt(ret, "name", JsonUtils.optString(tab, "name"));
            JsonUtils.putOpt(ret, "position", JsonUtils.optString(tab, "position"));
            JsonUtils.putOpt(ret, "type", JsonUtils.optString(tab, "type"));
            JsonUtils.putOpt(ret, "parameters", tab.optJSONObject("parameters").toString());
            list.add(ret);
        }

        Collections.sort(list, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject lOb, JSONObject rOb) {
                return comparePosition(lOb, rOb);
            }

            public int comparePosition(JSONObject o1, JSONObject o2) {
                int p1 = o1.optInt("position", 0);
                int p2 = o2.optInt("position", 0);
                return p1 - p2;
            }
        });
        return new JSONArray(list);
    }

    /**
     * Returns true whenever the asset was read, without checking whether saving it succeeded.
     */
    public synchronized static boolean loadDefaultTabs() {
        JSONObject json = readAssetTabs();

        if (json != null) {
            saveFromResponse(json);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Any failure opening or parsing the asset is logged and gives null; the stream is closed
     * whenever it was opened.
     */
    public synchronized static JSONObject readAssetTabs() {
        AssetManager am = ThisApplication.getInstance().getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open("data/tabs.json");
            return JsonUtils.readJsonObject(is);
        } catch (Exception e) {
            Logger.wtfWithThrowable("Database", "can't create tabs from local file.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the directory can't be created, which makes saves return false and loads
     * return null.
     */
    private synchronized static File getDirectory() {
        File dir = new File(CacheDirs.getFilesDir(), "tabs_dir");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;
    }

    public synchronized static JSONArray loadTabs() {
        File dir = getDirectory();
        if (dir == null) {
            return null;
        }

        return StorageUtil.readJsonArray(dir, "tabs");
    }
}
