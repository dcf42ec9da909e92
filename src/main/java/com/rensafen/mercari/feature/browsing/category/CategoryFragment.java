/*
 * Shows the subcategories of one root category as an expandable list and lets the user drill down
 * to search results. onCreate injects a CategoryViewModel and has it parse the root category's
 * data; onResume subscribes to the view model's three subjects, then calls refresh, which either
 * republishes the list with the saved selection or emits loading, to which closeCategory answers
 * by publishing the full list. Opening a parent narrows the list to that parent's group; back
 * press or an ExpandCategoryEvent restores the full list. onPause restores the status bar and app
 * bar and drops all subscriptions.
 */
package com.rensafen.mercari.feature.browsing.category;

import android.os.Bundle;
import android.support.transition.Transition;
import android.support.transition.TransitionInflater;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.feature.browsing.category.event.CollapseCategoryEvent;
import com.rensafen.mercari.feature.browsing.category.event.ExpandCategoryEvent;
import com.rensafen.mercari.feature.browsing.category.event.SelectCategoryEvent;
import com.rensafen.mercari.feature.browsing.category.row.ParentCategoryHolder;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategory;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class CategoryFragment extends BaseFragment implements HomeActivity.BackPressInterceptor, NavigationHost {

    /**
     * Created in onCreateView and reused by every later adapter update.
     */
    private RecyclerView recyclerView;
    private com.xwray.groupie.GroupAdapter adapter;

    /**
     * Holds the view-model subscriptions made in onResume; clear in onPause unsubscribes them but
     * leaves the composite usable for the next resume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    // injected by CategoryFragmentInjector
    CategoryViewModel viewModel;

    /**
     * Colour captured in onCreate and restored in onPause, since onResume switches the status bar
     * to rose.
     */
    private int statusBarColor;

    /**
     * The root category travels as a Serializable argument under "root_category" and is read again
     * in both onCreate and onCreateView.
     */
    public static CategoryFragment newInstance(RootCategory rootCategory) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("root_category", rootCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before viewModel.load below, which reads the injected field.
        ThisApplication.from(getActivity()).getAppComponent().inject(this);

        Transition sharedElementTransition = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move);
        // The shared views coming from BrowsingFragment move into place over 200 ms.
        sharedElementTransition.setDuration(200L);
        setSharedElementEnterTransition(sharedElementTransition);

        // Read before onResume recolours it, so the saved colour is the one the activity had on
        // entry.
        statusBarColor = getBaseActivity().getWindow().getStatusBarColor();
        RootCategory rootCategory = (RootCategory) getArguments().getSerializable("root_category");
        // Parsing happens here rather than in onResume, so later resumes reuse the loader's cached
        // groups instead of rebuilding them.
        viewModel.load(rootCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        view.findViewById(R.id.arrow).setOnClickListener(this::onBackClick);
        RootCategory rootCategory = (RootCategory) getArguments().getSerializable("root_category");
        int id = rootCategory.id;
        // Transition names must match those of the shared views passed in from BrowsingFragment;
        // e.g. id 5 gives back5, image5 and name5.
        ViewCompat.setTransitionName(view.findViewById(R.id.category_header), "back" + id);

        ImageView icon = (ImageView) view.findViewById(R.id.category_icon);
        icon.setImageResource(rootCategory.iconRes);
        ViewCompat.setTransitionName(icon, "image" + id);

        TextView name = (TextView) view.findViewById(R.id.category_name);
        name.setText(rootCategory.name);
        ViewCompat.setTransitionName(name, "name" + id);

        recyclerView = (RecyclerView) view.findViewById(R.id.category_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; its groups arrive later through showCategories.
        adapter = new com.xwray.groupie.GroupAdapter<>();
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void onBackClick(View v) {
        getBaseActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here also delivers any sticky category events posted while paused.
        EventBus.getDefault().register(this);
        int statusBarColorRose = ContextCompat.getColor(getContext(), R.color.mercari_rose);
        // The rose status bar and hidden app bar last only while resumed; onPause undoes both.
        ViewUtils.setStatusBarColor(getBaseActivity(), statusBarColorRose);
        getBaseActivity().findViewById(R.id.appbar).setVisibility(View.GONE);
        // The subjects are PublishSubjects that do not replay, so subscribing must come before
        // refresh or its emissions would be lost.
        subscribeViewModel();
        // With no selection this emits loading, whose handler publishes the full list; with a
        // saved selection it republishes the list and narrows to that parent again.
        viewModel.refresh();
    }

    /**
     * Each emission is moved to the main thread before it touches the adapter, and every
     * subscription goes into subscriptions so onPause can drop them together.
     */
    public void subscribeViewModel() {
        subscriptions.add(viewModel.categoriesSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCategories));

        subscriptions.add(viewModel.selectedSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCategoryLoaded));

        subscriptions.add(viewModel.loadingSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onViewStateChanged));
    }

    private void showCategories(List<com.xwray.groupie.ExpandableGroup> items) {
        // Replaces the shown groups with the given list, e.g. the root row followed by one group
        // per parent category.
        adapter.update(items);
    }

    /**
     * The Boolean is ignored: any loading signal resets the screen to the full, collapsed list.
     */
    private void onViewStateChanged(Boolean isLoaded) {
        closeCategory();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        ViewUtils.setStatusBarColor(getBaseActivity(), statusBarColor);
        getBaseActivity().findViewById(R.id.appbar).setVisibility(View.VISIBLE);
        // dispose clears only the view model's subscriptions and keeps its selection, which
        // refresh uses on the next resume.
        viewModel.dispose();
        subscriptions.clear();
        super.onPause();
    }

    @Subscribe(sticky = true)
    public void onChildItemClick(SelectCategoryEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        SearchKeys searchKeys = new SearchKeys();
        // e.g. a child with id 12, root 1 and parent 4 gives categoryId "12" and the
        // single-element lists [1] and [4].
        searchKeys.categoryId = "" + event.category.id;
        searchKeys.categoryName = event.category.name;
        searchKeys.item_category_root_ids = Collections.singletonList(event.category.rootCategoryId);
        searchKeys.item_category_parent_ids = Collections.singletonList(event.category.parentCategoryId);
        searchKeys.searchType = "category";

        PascalSearchData sd = new PascalSearchData();
        sd.setPascalSearchType("category");
        sd.setSearchFrom("category_browsing");

        SearchResultFragment fragment = SearchResultFragment.newInstance(searchKeys, null, sd);
        NavigationControllerFragment f = (NavigationControllerFragment) getParentFragment();
        // The search results replace this fragment in the parent, which must be a
        // NavigationControllerFragment or the cast throws.
        f.replaceFragment(fragment, true);
    }

    @Subscribe(sticky = true)
    public void onParentItemClick(CollapseCategoryEvent event) {
        // Removed before handling so the sticky event is not delivered again on the next register.
        EventBus.getDefault().removeStickyEvent(event);
        // Handled exactly like a restored selection: the list narrows to this parent's group.
        onCategoryLoaded(event.item);
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {

    }

    /**
     * Shows only the group that holds the given parent row, expands it and records it as selected,
     * so back press and refresh know a category is open; the row must already be in the adapter
     * for getGroup to find its group.
     */
    public void onCategoryLoaded(ParentCategoryHolder parent) {

        ArrayList newItems = new ArrayList<>();
        newItems.add(adapter.getGroup(parent));
        adapter.update(newItems);
        parent.expand();
        viewModel.setSelected(parent);
    }

    @Subscribe(sticky = true)
    public void onCloseClick(ExpandCategoryEvent event) {
        // Removed first so the close runs once per posted event.
        EventBus.getDefault().removeStickyEvent(event);
        closeCategory();
    }

    /**
     * Collapses the open parent if any, republishes the loader's cached full list and clears the
     * selection; with nothing selected it only republishes the list.
     */
    public void closeCategory() {
        ParentCategoryHolder selected = viewModel.getSelected();
        if (selected != null) {
            selected.collapse();
        }
        viewModel.observeCategories();
        viewModel.setSelected(null);
    }

    @Override
    public boolean interceptBackPress() {
        if (!viewModel.hasNoSelection()) {
            closeCategory();
            return true;
        }
        return false;
    }

    /**
     * All three host flags are false: no bottom bar, no toolbar and no swiping here.
     */
    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
}
