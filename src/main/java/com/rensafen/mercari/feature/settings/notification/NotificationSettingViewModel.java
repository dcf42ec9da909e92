/*
 * Holds the notification setting rows and saves each switch change through the repository,
 * reporting results to the screen through three subjects. loadSettings fills items from
 * repository.getSettingList. onToggle sends a change either to a plain save or, for the two
 * transaction keys, to an exclusive switch that turns the other channel on. A successful save
 * updates the item with setChecked and logs it with trackSettingChange; a failure publishes the
 * row index on changedPositions and the error on errorSubject. Every repository subscription goes
 * into one CompositeSubscription, which clearSubscriptions empties.
 */
package com.rensafen.mercari.feature.settings.notification;

import android.databinding.ObservableArrayList;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.feature.settings.notification.model.SettingItem;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class NotificationSettingViewModel {

    /**
     * Set only from outside, through the injector; every load, save and switch goes through it, so
     * it must be set before loadSettings or onToggle.
     */
    SettingNotificationRepository repository;

    public ObservableArrayList<SettingItem> items = new ObservableArrayList<>();

    public PublishSubject<Throwable> errorSubject = PublishSubject.create();
    /**
     * Emits the index in items of a row whose switch should be redrawn from its stored value;
     * indexOf gives -1 for an item not in the list.
     */
    public PublishSubject<Integer> changedPositions = PublishSubject.create();
    /**
     * Emitted with true after each successful load.
     */
    public PublishSubject<Boolean> saveSuccess = PublishSubject.create();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public NotificationSettingViewModel() {
    }

    /**
     * clear() unsubscribes everything added so far but keeps the composite usable, so loadSettings
     * can run again afterwards.
     */
    public void clearSubscriptions() {
        subscriptions.clear();
    }

    /**
     * No scheduler is applied here, so onLoad and onLoadError run on whatever thread the
     * repository's observable emits on.
     */
    public void loadSettings() {
        subscriptions.add(
                repository.getSettingList().subscribe(this::onLoad, this::onLoadError)
        );
    }

    /**
     * The list is refilled in place rather than replaced, so anything bound to this
     * ObservableArrayList sees the new rows.
     */
    private void onLoad(final List<SettingItem> list) {
        items.clear();
        items.addAll(list);
        saveSuccess.onNext(true);
    }

    private void onLoadError(final Throwable e) {
        errorSubject.onNext(e);
    }


    public void onToggle(SettingItem item, boolean value) {
        if (value) {
            saveSetting(item, true);
            return;
        }

        // Turning off one transaction channel turns the other one on instead
        switch (item.key) {
            case "push_transaction":
                updateSetting(item, "email_transaction");
                break;
            case "email_transaction":
                updateSetting(item, "push_transaction");
                break;
            default:
                saveSetting(item, false);
                break;
        }
    }

    /**
     * Looks for the partner row with key exclusiveKey whose value is "off"; if one is found, both
     * rows are switched together in a single repository call.
     */
    public void updateSetting(final SettingItem setting, final String exclusiveKey) {
        //noinspection ResultOfMethodCallIgnored
        Observable.from(items)
                .filter(s -> exclusiveKey.equals(s.key) && "off".equals(s.value))
                .first()
                .subscribe(exclusiveSetting -> switchExclusive(setting, exclusiveSetting),
                        e -> revertToggle(setting, e));
    }

    private void switchExclusive(final SettingItem toTurnOn, final SettingItem toTurnOff) {
        performExclusiveSwitch(toTurnOn, toTurnOff);
    }

    /**
     * Reached when no partner row is "off", because first() then fails; the error is dropped and
     * the item is saved as off on its own. For example, turning off push_transaction while
     * email_transaction is already "on" takes this path.
     */
    private void revertToggle(final SettingItem setting, final Throwable e) {
        saveSetting(setting, false);
    }


    /**
     * The item's value changes only after the server call succeeds, in onSettingSaved.
     */
    private void saveSetting(final SettingItem setting, final boolean value) {
        subscriptions.add(repository
                .updateSetting(setting, value)
                .subscribe(result -> onSettingSaved(setting, value, result), e -> onSaveError(setting, e)));
    }


    private void onSettingSaved(final SettingItem setting,
                                final boolean value,
                                final ApiResult result) {
        // setChecked runs before tracking so that the logged setting reflects the new value.
        setting.setChecked(value);
        trackSettingChange(setting);
    }

    /**
     * The item's value was left unchanged, so redrawing this row puts the switch back to the
     * stored state.
     */
    private void onSaveError(final SettingItem setting, final Throwable e) {
        int position = items.indexOf(setting);
        changedPositions.onNext(position);
        errorSubject.onNext(e);
    }

    /**
     * On failure both rows are reported: toTurnOn's index here and toTurnOff's in
     * onExclusiveError, so each switch is redrawn from its unchanged value.
     */
    private void performExclusiveSwitch(final SettingItem toTurnOn, final SettingItem toTurnOff) {
        subscriptions.add(repository
                .switchSetting(toTurnOn, toTurnOff)
                .subscribe(result -> onExclusiveSaved(toTurnOn, toTurnOff, result),
                        e -> {
                            changedPositions.onNext(items.indexOf(toTurnOn));
                            onExclusiveError(toTurnOff, e);
                        }));
    }

    private void onExclusiveSaved(final SettingItem toTurnOn,
                                  final SettingItem toTurnOff,
                                  final ApiResult result) {
        // toTurnOn ends up "off" and toTurnOff "on". Only toTurnOff's row is refreshed, because
        // the toggled row's switch is the one that raised the change. Both changes are logged.
        toTurnOn.setChecked(false);
        toTurnOff.setChecked(true);
        int position = items.indexOf(toTurnOff);
        changedPositions.onNext(position);
        trackSettingChange(toTurnOn);
        trackSettingChange(toTurnOff);
    }

    private void onExclusiveError(final SettingItem toTurnOff, final Throwable e) {
        int position = items.indexOf(toTurnOff);
        changedPositions.onNext(position);
        errorSubject.onNext(e);
    }

    /**
     * Example: key "email_transaction" with value "on" logs email_notif_setting_change with
     * setting "1". A null key, or one that does not start with "email", logs
     * phone_notif_setting_change. The key is mapped through repository.toServerKey before it is
     * logged.
     */
    private void trackSettingChange(final SettingItem item) {
        String eventType = (item.key != null && item.key.startsWith("email"))
                ? "email_notif_setting_change"
                : "phone_notif_setting_change";

        String key = repository.toServerKey(item.key);
        String setting = "on".equals(item.value) ? "1" : "0";
        JSONObject object = new JSONObject();
        JsonUtils.putOpt(object, "key", key);
        JsonUtils.putOpt(object, "setting", setting);

        Puree.send(LogEvent
                .newBuilder("setting", eventType)
                .setData(object.toString())
                .build());
    }
}
