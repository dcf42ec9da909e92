/*
 * Keeps one screen's theme list and the user's choices in it. loadThemes fills themes from the
 * repository. toggleTheme flips a theme's preference at once, then records it on the server when
 * logged in or in local storage otherwise. refreshSelected later pushes locally stored ids to the
 * server. Changes reach the view through the three subjects, and unsubscribe cancels all pending
 * work.
 */
package com.rensafen.mercari.feature.themesheet;

import android.databinding.ObservableArrayList;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * ViewModel for the theme list
 */
public class ThemeListViewModel {

    ThemeRepository repository;

    Auth auth;

    /**
     * The adapter shares this list by reference, so it is refilled in place rather than replaced.
     */
    public ObservableArrayList<Theme> themes = new ObservableArrayList<>();

    public PublishSubject<Throwable> errors = PublishSubject.create();

    public PublishSubject<Integer> itemChanged = PublishSubject.create();

    public PublishSubject<Boolean> dataChanged = PublishSubject.create();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public ThemeListViewModel() {
    }

    public void unsubscribe() {
        subscriptions.clear();
    }

    /**
     * Load errors go to onSelectedError and are dropped, so the previous list stays on screen.
     */
    public void loadThemes(String gender) {

        subscriptions.add(repository.fetchThemes(gender)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::applyThemes, ThemeListViewModel::onSelectedError));
    }

    private void applyThemes(List<Theme> themes) {
        this.themes.clear();
        this.themes.addAll(themes);
        dataChanged.onNext(true);
    }

    public void toggleTheme(Theme theme) {
        // The state before the flip decides what follows: a selected theme is removed and logged
        // as unselect, and an unselected one is added and logged as select.
        boolean selected = theme.preference;
        if (auth.isLoggedIn()) {
            updateRemotePreference(theme, selected);
        } else {
            removeLocalPreference(theme, selected);
        }
        String action = selected ? "home_theme_selector_theme_unselect"
                : "home_theme_selector_theme_select";
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "theme_id", theme.id);
        Puree.send(LogEvent.newBuilder("home", action).setData(jsonObject.toString()).build());
    }

    /**
     * Adds or removes the id in local storage depending on selected, then flips the flag and
     * reports the row. indexOf matches by identity because Theme defines no equals, so a theme
     * missing from the list reports -1.
     */
    private void removeLocalPreference(Theme theme, boolean selected) {
        // Update stored preference
        if (selected) {
            repository.removeStoredPreference(theme.id);
        } else {
            repository.addStoredPreference(theme.id);
        }

        // Update view
        int index = themes.indexOf(theme);
        theme.preference = !theme.preference;
        itemChanged.onNext(index);
    }

    /**
     * The flag flips and the row is redrawn before the request finishes. If the call fails,
     * revertToggle flips it back and publishes the error.
     */
    private void updateRemotePreference(Theme theme, boolean selected) {
        Observable<ApiResult> apiCall = selected ? repository.removePreference(theme.id)
                : repository.addPreference(theme.id);

        // Update view
        int index = themes.indexOf(theme);
        theme.preference = !theme.preference;
        itemChanged.onNext(index);

        subscriptions.add(apiCall.observeOn(AndroidSchedulers.mainThread())
                .subscribe(ThemeListViewModel::onSelectedIgnored, e -> revertToggle(theme, e)));
    }

    private static void onSelectedIgnored(ApiResult result) {
        // Do nothing
    }

    private void revertToggle(Theme theme, Throwable e) {
        int index = themes.indexOf(theme);
        theme.preference = !theme.preference;
        itemChanged.onNext(index);
        errors.onNext(e);
    }

    private static void onSelectedError(Throwable throwable) {
        // Do nothing
    }

    /**
     * With nothing stored locally there is nothing to sync. Otherwise getThemes asks whether the
     * server already has a selected theme; if it does, the local ids are simply discarded. If that
     * call fails, including when no theme is selected and first has nothing to emit,
     * loadSelectedThemes sends the stored ids to the server.
     */
    public void refreshSelected() {
        if (Strings.isBlank(repository.getStoredPreferenceIds())) {
            return;
        }
        subscriptions.add(repository.getThemes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshSuccess, this::onRefreshError));
    }

    private void onRefreshSuccess(Theme theme) {
        repository.clearStoredPreferences();
    }

    private void onRefreshError(Throwable error) {
        loadSelectedThemes();
    }

    private void loadSelectedThemes() {
        subscriptions.add(repository.syncPreferences()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSelectedLoaded, ThemeListViewModel::onLoadError));
    }

    private void onSelectedLoaded(ApiResult apiResult) {
        repository.clearStoredPreferences();
    }

    /**
     * On failure the local ids are kept, so a later refreshSelected tries again.
     */
    private static void onLoadError(Throwable throwable) {
        // Do nothing
    }
}
