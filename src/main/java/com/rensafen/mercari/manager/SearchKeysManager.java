/*
 * Stores search history under the preference key "pref_all_search" through load, save, remove and
 * clear helpers inherited from AbstractSearchKeysManager. New entries go to the front of the list.
 * isNewSearchKey walks the stored JSON to check whether an equal entry already exists.
 */
package com.rensafen.mercari.manager;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeysManager extends AbstractSearchKeysManager {



    public synchronized List<SearchKeys> getSearchKeys() {
        return loadKeysList("pref_all_search");
    }

    /**
     * 検索履歴を保存します。
     */
    public boolean addSearchKeys(final SearchKeys searchKeys) {
        // No duplicate check or size cap is applied here, and the method always returns true.
        List<SearchKeys> list = getSearchKeys();
        // 先頭に挿入
        list.add(0, searchKeys);

        saveKeys("pref_all_search", list);

        return true;
    }

    /**
     * 検索履歴を保存します。
     */
    public synchronized void saveSearchKeys(List<SearchKeys> keysList) {
        saveKeys("pref_all_search", keysList);
    }

    /**
     * JSON配列からSearchKeysを生成します。
     */
    public synchronized List<SearchKeys> parseSearchKeys(JSONArray keys) {
        List<SearchKeys> list = new ArrayList<>();
        // A null or empty array yields a new empty list.
        if (keys == null || keys.length() <= 0) {
            return list;
        }

        final int length = keys.length();
        for (int i = 0; i < length; i++) {
            JSONObject key = keys.optJSONObject(i);
            // Elements that are not JSON objects are skipped.
            if (key == null) {
                continue;
            }
            list.add(parseJson(key));
        }

        return list;
    }

    public boolean storeSearchKey(SearchKeys searchKeys) {
        // Removes the given entry from the stored history and returns the helper's result.
        return removeKeys("pref_all_search", searchKeys);
    }

    /**
     * 検索語のリストをクリアします。
     */
    public void clearSearchKeys() {
        clearKeys("pref_all_search");
    }

    /**
     * 与えられた検索条件が保存済みの履歴に含まれていないかをチェックします
     */
    public boolean isNewSearchKey(SearchKeys searchKeys) {
        JSONArray jsonArray = loadJsonArray("pref_all_search");
        if (jsonArray != null) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = null;
                try {
                    // Each element is read as a string and parsed again; any element that fails to
                    // parse makes the method answer false, meaning "not new".
                    jsonObject = new JSONObject(jsonArray.optString(i));
                } catch (JSONException e) {
                    return false;
                }
                SearchKeys searchKey = (SearchKeys) JsonMapper.fromJson(jsonObject, SearchKeys.class);
                // The sale status name is derived from saleStatus before the equals check.
                searchKey.saleStatusName = getSaleStateName(searchKey.saleStatus);
                if (searchKeys.equals(searchKey)) {
                    return false;
                }
            }
        }
        // With nothing stored, or no equal entry found, the key counts as new.
        return true;
    }
}
