/*
 * Turns the property-change notifications of a data-binding ObservableField into an RxJava 1
 * Observable. Each subscription registers its own callback, which emits the field's current value
 * on every change. Unsubscribing removes that callback.
 */
package com.rensafen.mercari.util.bridge;

import android.databinding.ObservableField;

import rx.Emitter;
import rx.Observable;

/**
 * Convert native {@link ObservableField} to RxJava's observable.
 */
public class ObservableFieldRx {
    public static <T> Observable<T> toObservable(final ObservableField<T> field) {
        // LATEST backpressure keeps only the newest value when downstream lags. Nothing is emitted
        // on subscribe; only later changes are emitted.
        return Observable.create((emitter) -> {
            bindEmitter(field, emitter);
        }, Emitter.BackpressureMode.LATEST);
    }

    private static void bindEmitter(final ObservableField field, final Emitter emitter) {
        final android.databinding.Observable.OnPropertyChangedCallback callback = new android.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(android.databinding.Observable observable, int i) {
                // Ignores notifications that come from any observable other than this field.
                if (observable == field) {
                    emitter.onNext(field.get());
                }
            }
        };
        field.addOnPropertyChangedCallback(callback);
        emitter.setCancellation(() -> removeCallback(field,callback));
    }

    private static void removeCallback(final ObservableField field, final android.databinding.Observable.OnPropertyChangedCallback callback) {
        field.removeOnPropertyChangedCallback(callback);
    }
}
