/*
 * Builds the filter panel's list from the resource's categories and the stored selections, and
 * passes it to the fragment through filtersSubject. loadItems merges the two sources on an io
 * thread, caches the built groups in items and publishes them on the main thread. clearSelections
 * depends on that cache: it clears storage and then walks the cached groups to reset each child
 * row. Selection changes and analytics logging go through the repository.
 */
package com.rensafen.mercari.feature.homefilter;

import android.arch.lifecycle.ViewModel;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.feature.homefilter.adapter.FilterChildItem;
import com.rensafen.mercari.feature.homefilter.adapter.FilterHeaderItem;
import com.rensafen.mercari.feature.homefilter.adapter.FilterParentItem;
import com.rensafen.mercari.feature.homefilter.model.FilterOption;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class HomeFilterViewModel extends ViewModel {

    /**
     * Set by loadItems; clearSelections walks it, so a load must have completed before clear all
     * is used.
     */
    private List<com.xwray.groupie.ExpandableGroup> items;
    HomeFilterRepository repository;
    /**
     * Published on the main thread, and only subscribers that are already attached receive an
     * emission.
     */
    public PublishSubject<List<com.xwray.groupie.ExpandableGroup>> filtersSubject = PublishSubject.create();
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Each source emits one list, so combineLatest calls buildItems once per load.
     */
    public void loadItems() {
        subscriptions.add(Observable.combineLatest(
                repository.loadFilterData(),
                repository.getSelectedIds(),
                HomeFilterViewModel::buildItems
        )
                .doOnNext((Action1<List>) this::setItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publishItems));
    }

    /**
     * Returns a flat list in which each category adds one header-only group followed by one group
     * per parent, so a category with two parents gives three entries.
     */
    private static List buildItems(List categories, List selectedIds) {
        List items = new ArrayList();

        for (JSONObject category : (List<JSONObject>) categories) {
            String categoryName = category.optString("name");
            FilterHeaderItem header = new FilterHeaderItem(categoryName);
            items.add(new com.xwray.groupie.ExpandableGroup(header));

            JSONArray parents = category.optJSONArray("parents");
            for (int index = 0, length = parents.length(); index < length; ++index) {
                JSONObject parentObj = parents.optJSONObject(index);
                String parentName = parentObj.optString("name");
                FilterParentItem parent = new FilterParentItem(parentName);
                com.xwray.groupie.ExpandableGroup parentItem = new com.xwray.groupie.ExpandableGroup(parent);
                JSONArray children = parentObj.optJSONArray("children");

                for (int i = 0, childrenLength = children.length(); i < childrenLength; ++i) {
                    JSONObject childObj = children.optJSONObject(i);

                    FilterOption option = FilterOption.fromJson(childObj);
                    // A child starts checked when its ids string is present in the stored list.
                    boolean selected = selectedIds.contains(option.ids);

                    FilterChildItem childItem = new FilterChildItem(option, selected);
                    parentItem.add((com.xwray.groupie.Group) childItem);
                }

                items.add(parentItem);
            }
        }

        return items;
    }

    private void setItems(List items) {
        this.items = items;
    }

    private void publishItems(List filters) {
        filtersSubject.onNext(filters);
    }

    /**
     * The option's whole ids string is what gets added to or removed from storage.
     */
    public void setFilterSelected(boolean selected, FilterOption option) {
        if (selected) {
            repository.addSelectedId(option.ids);
        } else {
            repository.removeSelectedId(option.ids);
        }
    }

    public void clearSelections() {
        repository.clearSelectedIds();
        // Resets the rows that are already built instead of reloading them, which keeps the
        // adapter's existing groups.
        observeSelections();
    }

    private void observeSelections() {
        // Flattens each cached group, keeps only FilterChildItem rows and resets each of them on
        // the main thread.
        subscriptions.add(Observable.from(items)
                .flatMap(HomeFilterViewModel::flattenItem)
                .filter(HomeFilterViewModel::isFilterChild)
                .map(HomeFilterViewModel::asFilterChild)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Action1<FilterChildItem>) FilterChildItem::reset));
    }

    /**
     * A collapsed ExpandableGroup counts only its header, so its children can be read only while
     * it is open.
     */
    private static Observable<com.xwray.groupie.Item> flattenItem(com.xwray.groupie.ExpandableGroup item) {
        List list = new ArrayList();

        // A collapsed group is toggled open while its children are read, then toggled back.
        boolean expanded = item.isExpanded();
        if (!expanded) {
            item.onToggleExpanded();
        }

        // The count covers the group's header as well as its children; the isFilterChild filter
        // drops the header.
        for (int i = 0, count = item.getItemCount(); i < count; i++) {
            list.add(item.getItem(i));
        }

        if (!expanded) {
            item.onToggleExpanded();
        }

        return Observable.from(list);
    }

    private static Boolean isFilterChild(com.xwray.groupie.Item item) {
        return item instanceof FilterChildItem;
    }

    private static FilterChildItem asFilterChild(com.xwray.groupie.Item item) {
        return (FilterChildItem) item;
    }

    /**
     * Looks up the names of the selected options and sends them to the analytics log.
     */
    public void logSelections() {
        subscriptions.add(repository.getSelectedFilterNames()
                .subscribe(HomeFilterViewModel::logSizeFilter));
    }

    private static void logSizeFilter(String selections) {
        // No event is sent when nothing is selected, because the joined names are then blank.
        if (!Strings.isBlank(selections)) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "selections", selections);

            Puree.send(LogEvent.newBuilder("home", "home_size_filter_execute")
                    .data(json.toString())
                    .send());
        }
    }

}
