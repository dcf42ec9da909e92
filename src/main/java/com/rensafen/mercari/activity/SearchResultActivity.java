/*
 * Shows a search result list by hosting a SearchResultFragment inside the
 * NavigationControllerFragment, configured from Intent extras that SearchResultIntentBuilder
 * writes and onCreate reads back under the same string keys. A URL launch before the first launch
 * has completed goes to SplashActivity instead. On a fresh start it builds PascalSearchData from
 * the extras and adds the fragment under a tag; after recreation it finds that fragment again by
 * the tag. An external launch with an access token also requests the master config to show the
 * user agreement dialog, and onDestroy cancels that request. The rest exposes app bar helpers and
 * the views used by bottom navigation.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.sizefilter.RequestSigner;
import com.rensafen.mercari.ui.FlingBehavior;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import uk.mercariapp.mercari.R;

public class SearchResultActivity extends ExhibitLaunchableActivity
    implements com.rensafen.mercari.ui.bottomnavigation.ToolbarViews {
  private SearchResultFragment searchResultFragment;
  private boolean externalLaunch;
  private boolean goBackToSearch;
  private CoordinatorLayout coordinatorLayout;
  private AppBarLayout appBarLayout;
  private View floatButton;
  private View floatSaveButton;
  private Subscription masterConfigSubscription;

  /**
   * Each setter stores one extra under a key that onCreate reads, so a key changed on only one
   * side silently falls back to the default; build returns the same Intent instance, so setters
   * called after build still change it.
   */
  public static class SearchResultIntentBuilder {
    private final Intent intent;

    public SearchResultIntentBuilder(final Context context) {
      intent = new Intent(context, SearchResultActivity.class);
    }

    public SearchResultIntentBuilder setSearchKeys(final SearchKeys searchKeys) {
      intent.putExtra("search_keys", searchKeys);
      return this;
    }

    public SearchResultIntentBuilder setPascalSearchType(String pascalSearchType) {
      intent.putExtra("pascal_search_type", pascalSearchType);
      return this;
    }

    public SearchResultIntentBuilder setSearchFrom(String searchFrom) {
      intent.putExtra("search_from", searchFrom);
      return this;
    }

    public SearchResultIntentBuilder setExternalLaunch(boolean externalLaunch) {
      // This key must stay identical to the one read in onCreate, or the external launch flag is
      // always false.
      intent.putExtra("is_exturnal_launch", externalLaunch);
      return this;
    }

    SearchResultIntentBuilder setUrlLaunch(boolean isUrlLaunch) {
      intent.putExtra("is_url_launch", isUrlLaunch);
      return this;
    }

    public SearchResultIntentBuilder setSuggest(boolean isSuggest) {
      intent.putExtra("is_suggest", isSuggest);
      return this;
    }

    public SearchResultIntentBuilder setPascalSuggest(String pascalSuggest) {
      intent.putExtra("pascal_suggest", pascalSuggest);
      return this;
    }

    SearchResultIntentBuilder setGoBackToSearch(boolean goBackToSearch) {
      intent.putExtra("go_back_to_search", goBackToSearch);
      return this;
    }

    SearchResultIntentBuilder setTab(String tab) {
      intent.putExtra("tab", tab);
      return this;
    }

    SearchResultIntentBuilder setTabId(String tabId) {
      intent.putExtra("tab_id", tabId);
      return this;
    }

    SearchResultIntentBuilder setFrame(String frame) {
      intent.putExtra("frame", frame);
      return this;
    }

    public SearchResultIntentBuilder setTappedSearchBar(boolean isTappedSearchBar) {
      intent.putExtra("is_tapped_search_bar", isTappedSearchBar);
      return this;
    }

    public Intent build() {
      return intent;
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    // A missing is_first_launch pref counts as a first launch because of the true default; finish
    // and return skip all view setup, so every view field stays null on this path.
    if (intent.getBooleanExtra("is_url_launch", false) && CommonPrefs.getBooleanOrDefault("is_first_launch", true)) {
      Intent splashIntent = new Intent(this, SplashActivity.class);
      splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(splashIntent);
      finish();
      return;
    } else {
      setContentView(R.layout.activity_search_result);

      externalLaunch = intent.getBooleanExtra("is_exturnal_launch", false);
      goBackToSearch = intent.getBooleanExtra("go_back_to_search", false);

      NavigationControllerFragment navigationController =
          (NavigationControllerFragment) getSupportFragmentManager().findFragmentById(
              R.id.navigation_controller);

      coordinatorLayout = (CoordinatorLayout) findViewById(R.id.search_result_layout);
      appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
      floatButton = findViewById(R.id.float_button);
      floatButton.setOnClickListener(this::onFloatButtonClick);
      floatSaveButton = findViewById(R.id.float_save_button);
      // Must come after appBarLayout is assigned, since addOffsetListener uses that field.
      addOffsetListener(this::updateSaveButtonTranslation);

      // After recreation the fragment manager has already restored the fragment, so it is looked
      // up by the tag used below rather than added a second time.
      if (savedInstanceState != null) {
        searchResultFragment =
            (SearchResultFragment) navigationController.getChildFragmentManager()
                .findFragmentByTag("FRAGMENT_SEARCH_RESULT");
      } else {
        // Runs only on a fresh start; with a blank access token no request is made and no dialog
        // appears.
        if (externalLaunch && !Strings.isBlank(ThisApplication.from(this).getAuth().getAccessToken())) {
          masterConfigSubscription = new Mercari.GetMasterConfig().toObservable()
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::showUserAgreeDialog, SearchResultActivity::logError);
        }

        PascalSearchData pascalSearchData = new PascalSearchData();
        pascalSearchData.setPascalSearchType(intent.getStringExtra("pascal_search_type"));
        pascalSearchData.setSearchFrom(intent.getStringExtra("search_from"));
        pascalSearchData.setSuggest(intent.getBooleanExtra("is_suggest", false));
        pascalSearchData.setPascalSuggest(intent.getStringExtra("pascal_suggest"));
        pascalSearchData.setTab(intent.getStringExtra("tab"));
        pascalSearchData.setTabId(intent.getStringExtra("tab_id"));
        pascalSearchData.setFrame(intent.getStringExtra("frame"));
        pascalSearchData.setTappedSearchBar(intent.getBooleanExtra("is_tapped_search_bar", false));

        searchResultFragment = SearchResultFragment.newInstance(
            (SearchKeys) intent.getSerializableExtra("search_keys"),
            intent.getStringExtra("suggest_input"),
            pascalSearchData);
        navigationController.addTaggedFragment(searchResultFragment, "FRAGMENT_SEARCH_RESULT");
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Null when no request was made: not an external launch, no token, recreated, or redirected to
    // the splash screen.
    if (masterConfigSubscription != null) {
      masterConfigSubscription.unsubscribe();
    }
    super.onDestroy();
  }

  /**
   * The listing flow gets a property signed from the device UUID, and the listing-started event is
   * logged after it starts.
   */
  private void onFloatButtonClick(View view) {
    final ExhibitProperty property = new ExhibitProperty("search_result_bottom_float_button",
        RequestSigner.signRequest(TokenStore.getOrCreateUuid()));
    startItemExhibit(property);
    FacebookEventLogger fbLogger = new FacebookEventLogger(this);
    fbLogger.logInitiatedListing();
  }

  private void updateSaveButtonTranslation(AppBarLayout appBarLayout, int verticalOffset) {
    // The offset is 0 when the app bar is fully expanded and negative as it collapses, e.g. -40
    // gives -60, so the save button moves 60 px down, 1.5 times the app bar's travel.
    float translation = verticalOffset * 1.5f;
    floatSaveButton.setTranslationY(-translation);
  }

  @Override
  protected void onHomeSelected() {
    // External launch takes priority and opens home in a new task; otherwise goBackToSearch
    // reopens search; super.onHomeSelected runs in every case.
    if (externalLaunch) {
      gotoHomeAndNewTask();
    } else if (goBackToSearch) {
      startSearchActivity();
    }
    super.onHomeSelected();
  }

  @Override
  public void onBackPressed() {
    // The fragment sees the back press first; with goBackToSearch, SearchActivity is started and
    // this activity finished before the default back handling also runs.
    searchResultFragment.interceptBackPress();
    if (goBackToSearch) {
      startSearchActivity();
    }
    super.onBackPressed();
  }

  public void startSearchActivity() {
    // Finishing here keeps this screen off the back stack, so back from the search screen does not
    // return to these results.
    startActivity(new Intent(this, SearchActivity.class));
    finish();
  }

  public void addOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
    appBarLayout.addOnOffsetChangedListener(listener);
  }

  public void removeOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
    appBarLayout.removeOnOffsetChangedListener(listener);
  }

  public void stopAppBarFling() {
    // The layout must give the app bar a FlingBehavior, or the cast throws; a null behavior just
    // skips the fling.
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
    FlingBehavior flingBehavior = (FlingBehavior) params.getBehavior();
    if (flingBehavior != null) {
      flingBehavior.flingToTop(coordinatorLayout, appBarLayout);
    }
  }

  public void expandAppBar() {
    appBarLayout.setExpanded(true);
  }

  /**
   * Error callback for the master config request; a failure only means the agreement dialog is not
   * shown.
   */
  private static void logError(@SuppressWarnings("unused") Throwable error) {
    // do nothing
  }

  @Override
  public Toolbar getToolbar() {
    // Looked up on each call rather than cached in a field.
    return (Toolbar) findViewById(R.id.toolbar_actionbar);
  }

  @Override
  public View getContentView() {
    return findViewById(R.id.appbar);
  }

  @Override
  public View getFabView() {
    // Returns null if onCreate took the splash redirect path.
    return floatButton;
  }

  @Override
  public View getBottomBarView() {
    // The save button serves as the bottom bar view that bottom navigation moves.
    return floatSaveButton;
  }
}
