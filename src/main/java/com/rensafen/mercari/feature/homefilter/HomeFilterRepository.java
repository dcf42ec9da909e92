/*
 * Reads the home_filter raw JSON resource in two shapes and fronts the preference-backed selection
 * store. loadFilterData gives the top-level category objects for building the list.
 * getSelectedFilterNames flattens categories into parents and then into children as FilterOption
 * values, caches that list and keeps the names of the options whose ids are stored. The add,
 * remove and clear calls go straight to HomeFilterPreferences.
 */
package com.rensafen.mercari.feature.homefilter;

import android.text.TextUtils;

import com.rensafen.mercari.feature.homefilter.model.FilterOption;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import uk.mercariapp.mercari.R;

public class HomeFilterRepository {

    /**
     * Null until loadFilterCategories first runs; after that it holds every child option, and
     * later name lookups reuse it instead of reading the resource again.
     */
    List<FilterOption> filterCategories;
    HomeFilterPreferences preferences;

    /**
     * Emits one list holding every element of the root array, in array order.
     */
    public Observable<List<JSONObject>> loadFilterData() {
        return Observable.just(JsonUtils.readJsonArrayResource(R.raw.home_filter))
                .flatMap(HomeFilterRepository::parseFilterArray)
                .toList();

    }

    /**
     * optJSONObject puts null into the list for any element that is not an object.
     */
    private static Observable<JSONObject> parseFilterArray(JSONArray arr) {
        List<JSONObject> categories = new ArrayList<>();
        for (int i = 0, length = arr.length(); i < length; ++i) {
            categories.add(arr.optJSONObject(i));
        }
        return Observable.from(categories);
    }

    public Observable<List<String>> getSelectedIds() {
        // The whole list is emitted as a single item.
        return Observable.<List<String>>just(preferences.getIds());
    }

    public void addSelectedId(String id) {
        preferences.addId(id);
    }

    public void removeSelectedId(String id) {
        preferences.removeId(id);
    }

    public void clearSelectedIds() {
        preferences.clearIds();
    }

    /**
     * Each category turns into its parents and each parent into its children, so toList collects
     * every option in the resource into one list, which doOnNext then caches.
     */
    private Observable<List<FilterOption>> loadFilterCategories() {
        return Observable.just(JsonUtils.readJsonArrayResource(R.raw.home_filter))
                .flatMap(HomeFilterRepository::parseFilterObjects)
                .flatMap(HomeFilterRepository::parentsOf)
                .flatMap(HomeFilterRepository::childrenOf)
                .toList()
                .doOnNext((Action1<List>) this::setFilterCategories);
    }

    private static Observable<JSONObject> parseFilterObjects(JSONArray arr) {

        List<JSONObject> categories = new ArrayList<>();
        for (int i = 0, length = arr.length(); i < length; ++i) {
            categories.add(arr.optJSONObject(i));
        }

        return Observable.from(categories);
    }

    /**
     * Each category must carry a "parents" array, because optJSONArray returns null when the key
     * is absent and length is called on the result.
     */
    private static Observable<JSONObject> parentsOf(JSONObject category) {
        JSONArray arr = category.optJSONArray("parents");

        List<JSONObject> parents = new ArrayList<>();
        for (int i = 0, length = arr.length(); i < length; ++i) {
            parents.add(arr.optJSONObject(i));
        }

        return Observable.from(parents);
    }

    /**
     * Each parent must carry a "children" array for the same reason, and every element is turned
     * into a FilterOption.
     */
    private static Observable<FilterOption> childrenOf(JSONObject parent) {
        JSONArray arr = parent.optJSONArray("children");
        int length = arr.length();

        List<FilterOption> children = new ArrayList<>();
        for (int i = 0; i < length; ++i) {
            children.add(FilterOption.fromJson(arr.optJSONObject(i)));
        }
        return Observable.from(children);
    }

    private void setFilterCategories(List categories) {
        filterCategories = categories;
    }

    public Observable<String> getSelectedFilterNames() {
        // The ids are read when this method is called, not when the result is subscribed to.
        List<String> selectedIds = preferences.getIds();
        // The first call reads the resource and fills the cache; later calls wrap the cached list.
        return ((filterCategories == null)
                ? loadFilterCategories()
                : Observable.<List<FilterOption>>just(filterCategories))
                .flatMap((Func1<List<FilterOption>, Observable<FilterOption>>) Observable::from)
                .filter((FilterOption child) -> isChildSelected(selectedIds, child))
                .map(HomeFilterRepository::childName)
                .toList()
                .map(HomeFilterRepository::joinIds);
    }

    /**
     * The match is on the whole ids string of the option, not on the single ids inside it.
     */
    private static Boolean isChildSelected(List<String> selectedIds, FilterOption child) {
        return selectedIds.contains(child.ids);
    }

    private static String childName(FilterOption child) {
        return child.name;
    }

    /**
     * Selected names are joined with commas in resource order, so options named S and M give
     * "S,M".
     */
    private static String joinIds(List<String> selections) {
        return TextUtils.join(",", selections);
    }

}
