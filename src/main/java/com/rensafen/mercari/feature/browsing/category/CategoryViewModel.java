/*
 * Holds the category tree for the category screen and pushes it to the view through three
 * PublishSubjects. load parses the root category's data, turns each child into an expandable group
 * with a leading row for the parent itself plus one row per grandchild, puts a root row first and
 * caches the result in the loader. observeCategories and refresh replay that cache into
 * categoriesSubject, and refresh also re-sends the selected parent when one is set. The selection
 * lives only in this object and survives dispose, which just drops subscriptions.
 */
package com.rensafen.mercari.feature.browsing.category;

import com.rensafen.mercari.feature.browsing.category.row.ChildCategoryHolder;
import com.rensafen.mercari.feature.browsing.category.row.ParentCategoryHolder;
import com.rensafen.mercari.feature.browsing.category.row.RootCategoryHolder;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategory;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.RxUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class CategoryViewModel {

    /**
     * PublishSubjects keep no last value, so the view sees only what is sent after it subscribes.
     */
    public PublishSubject<List<com.xwray.groupie.ExpandableGroup>> categoriesSubject = PublishSubject.create();
    public PublishSubject<Boolean> loadingSubject = PublishSubject.create();

    public PublishSubject<ParentCategoryHolder> selectedSubject = PublishSubject.create();

    /**
     * Must be set through CategoryViewModelInjector before load, observeCategories or refresh with
     * a selection is called.
     */
    CategoryTreeLoader loader;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The parent whose group is currently shown on its own, or null for the full list.
     */
    private ParentCategoryHolder selected;

    public void dispose() {
        subscriptions.clear();
    }

    public void load(RootCategory rootCategory) {
        JSONObject json;
        try {
            // Invalid JSON makes load return without loading anything, leaving the loader's cache
            // unset.
            json = new JSONObject(rootCategory.data);
        } catch (JSONException e) {
            return;
        }
        // The chain has no scheduler, so it finishes inside this call; e.g. three children yield
        // four groups, with the root row first.
        subscriptions.add(loader.loadCategories(json)
                .flatMap(Observable::from)
                .map(CategoryViewModel::toAdapterItem)
                .toList()
                .map(adapterItems -> CategoryViewModel.addRootItem(json, adapterItems))
                .doOnNext(loader::setAdapterItems)
                .subscribe(RxUtils.defaultSubscriber()));
    }

    private static com.xwray.groupie.ExpandableGroup toAdapterItem(CategoryItem cat) {
        // The header is the category itself; its first child row repeats the same category with
        // the boolean argument true, followed by one row per entry of its own child array.
        com.xwray.groupie.ExpandableGroup item = new com.xwray.groupie.ExpandableGroup(new ParentCategoryHolder(cat));
        item.add((com.xwray.groupie.Group) new ChildCategoryHolder(cat, true));
        JSONArray child = cat.json.optJSONArray("child");
        // A category with no child array still gets the one repeated row.
        if (child != null) {
            for (JSONObject co: JsonUtils.toJsonObjectList(child)) {
                CategoryItem ci = CategoryItem.fromJson(co);
                item.add((com.xwray.groupie.Group) new ChildCategoryHolder(ci));
            }
        }
        return item;
    }

    private static List<com.xwray.groupie.ExpandableGroup> addRootItem(JSONObject json, List<com.xwray.groupie.ExpandableGroup> items) {
        CategoryItem rootItem = CategoryItem.fromJson(json);
        // Inserted at index 0 so the root row appears above every parent group.
        items.add(0, new com.xwray.groupie.ExpandableGroup(new RootCategoryHolder(rootItem)));
        return items;
    }

    public void observeCategories() {
        // Each call adds a new subscription, which completes at once since the source emits a
        // single list.
        subscriptions.add(loader.getAdapterItems()
                .subscribe(this::publishCategories));
    }

    private void publishCategories(List<com.xwray.groupie.ExpandableGroup> items) {
        categoriesSubject.onNext(items);
    }

    public void refresh() {
        // The list goes out before the selection so that, when the view narrows to the selected
        // group, that group is already in the adapter.
        if (selected != null) {
            subscriptions.add(loader.getAdapterItems()
                    .subscribe(this::publishCategoriesAndSelection));
        } else {
            // With no selection only the loading signal is sent; the view answers it by calling
            // observeCategories.
            loadingSubject.onNext(true);
        }
    }

    private void publishCategoriesAndSelection(List<com.xwray.groupie.ExpandableGroup> items) {
        categoriesSubject.onNext(items);
        selectedSubject.onNext(selected);
    }

    public boolean hasNoSelection() {
        return selected == null;
    }

    public void setSelected(ParentCategoryHolder parent) {
        this.selected = parent;
    }

    public ParentCategoryHolder getSelected() {
        return selected;
    }
}
