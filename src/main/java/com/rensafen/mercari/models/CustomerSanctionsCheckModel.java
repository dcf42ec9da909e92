/*
 * Form model for family name, first name and date of birth held in bindable fields. The
 * constructor combines the three fields and pushes whether all are non-blank into passedSubject.
 * observeResult exposes that subject, which starts at false and replays its latest value to new
 * subscribers. The three strings are written to and read from a Parcel in the same order.
 */
package com.rensafen.mercari.models;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.rensafen.mercari.util.DateOfBirthObservableField;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.bridge.ObservableFieldRx;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class CustomerSanctionsCheckModel implements Parcelable {
    public final ObservableField<String> familyName = new ObservableField<>();
    public final ObservableField<String> firstName = new ObservableField<>();
    public final DateOfBirthObservableField birthday = new DateOfBirthObservableField();
    /**
     * Starting at FALSE means a subscriber sees false before any field has produced a value.
     */
    private final BehaviorSubject<Boolean> passedSubject = BehaviorSubject.create(Boolean.FALSE);

    public CustomerSanctionsCheckModel() {
        // distinctUntilChanged passes on only changes of the result. For example, typing more
        // letters into an already filled name emits nothing new.
        Observable.combineLatest(
                ObservableFieldRx.toObservable(familyName),
                ObservableFieldRx.toObservable(firstName),
                ObservableFieldRx.toObservable(birthday),
                CustomerSanctionsCheckModel::allNotBlank
        ).distinctUntilChanged().subscribe(this::onResult, CustomerSanctionsCheckModel::handleError);
    }

    /**
     * Reads in the same order writeToParcel writes: family name, first name, birthday. Like the
     * no-arg constructor, this one links the fields to the result subject.
     */
    protected CustomerSanctionsCheckModel(final Parcel in) {
        this();
        familyName.set(in.readString());
        firstName.set(in.readString());
        birthday.set(in.readString());
    }

    /**
     * Blank and null values both count as missing.
     */
    private static Boolean allNotBlank(final String familyName, final String firstName, final String birthday) {
        return Strings.isNotBlank(familyName) &&
                Strings.isNotBlank(firstName) &&
                Strings.isNotBlank(birthday);
    }

    private void onResult(final Boolean result) {
        passedSubject.onNext(result);
    }

    /**
     * An error ends the combined stream, so the subject then keeps the last result it received.
     */
    private static void handleError(final Throwable throwable) {
        // errors are ignored
    }

    public Observable<Boolean> observeResult() {
        return passedSubject.asObservable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Null fields are written as "" so readString returns text. allNotBlank treats "" and null
        // the same, so the result does not change.
        dest.writeString(Strings.orDefault(familyName.get(), ""));
        dest.writeString(Strings.orDefault(firstName.get(), ""));
        dest.writeString(Strings.orDefault(birthday.get(), ""));
    }

    public static final Creator<CustomerSanctionsCheckModel> CREATOR = new Creator<CustomerSanctionsCheckModel>() {
        @Override
        public CustomerSanctionsCheckModel createFromParcel(Parcel in) {
            return new CustomerSanctionsCheckModel(in);
        }

        @Override
        public CustomerSanctionsCheckModel[] newArray(int size) {
            return new CustomerSanctionsCheckModel[size];
        }
    };
}
