/*
 * Keeps a newest-first history of search keys in the "pref_history_search" store, capped at
 * maxHistorySize. saveSearch merges a search with an earlier one that has the same keyword and a
 * compatible category, and tags each entry with a SHA-1 hashId.
 */
package com.rensafen.mercari.manager;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.HashUtil;
import com.rensafen.mercari.util.Strings;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SearchHistoryManager extends AbstractSearchKeysManager {
    public static int maxHistorySize = 10;

    public List<SearchKeys> getHistory() {
        return loadKeysList("pref_history_search");
    }

    /**
     * Save search keys
     *
     * @return true if the history was saved
     */
    public boolean saveSearch(SearchKeys newKeys) {

        if (Strings.isBlank(newKeys.keyword)) {
            return false;
        }
        // hashId is blanked before hashing; every path that saves sets it again, but the return
        // false for a less specific repeat leaves it blank. If SHA-1 is unavailable the hash stays
        // "".
        String savedHashId = newKeys.hashId;
        newKeys.hashId = "";
        List<SearchKeys> history = getHistory();
        String currentHashId = "";
        try {
            currentHashId = HashUtil.hash(HashUtil.DigestAlgorithm.SHA1, newKeys.toString()
                    .getBytes());
        } catch (NoSuchAlgorithmException e) {
        }

        SearchKeys oldKeys = findByKeyword(newKeys.keyword, history);
        // A keyword match counts as the same search when either category is blank or both
        // categories are equal.
        if (oldKeys != null
                && (Strings.isBlank(oldKeys.categoryId)
                || Strings.isBlank(newKeys.categoryId)
                || oldKeys.categoryId.equals(newKeys.categoryId))) {

            // A categorized entry is never replaced by an uncategorized search with the same
            // keyword.
            if (!Strings.isBlank(oldKeys.categoryId)
                    && Strings.isBlank(newKeys.categoryId)) {
                return false;
            }
            history.remove(oldKeys);
            // The previous hash is kept only when the recomputed one equals it.
            if (!currentHashId.equals(savedHashId)) {
                newKeys.hashId = currentHashId;
            } else {
                newKeys.hashId = savedHashId;
            }
            history.add(0, newKeys);
        } else {
            // With 10 entries, index 9 (the oldest) is removed before inserting at index 0,
            // leaving 10.
            if (history.size() >= maxHistorySize) {
                history.remove(maxHistorySize - 1);
            }
            if (Strings.isBlank(savedHashId)) {
                newKeys.hashId = currentHashId;
            }
            history.add(0, newKeys);
        }
        saveKeys("pref_history_search", history);
        return true;
    }

    public boolean deleteSearch(SearchKeys newKeys) {
        return removeKeys("pref_history_search", newKeys);
    }

    private SearchKeys findByKeyword(String keyword, List<SearchKeys> keysList) {
        for (SearchKeys keys : keysList) {
            if (keyword.equals(keys.keyword)) {
                return keys;
            }
        }
        return null;
    }
}
