/*
 * Holds the sign-in form state for data binding and turns clicks into SignInListener calls. In
 * re-authentication mode, verifyDevice requests the status. The reply flows through the private
 * result field, whose callback sets loading, reports failure, or fills reauthDescription and
 * narrows authProviders to one method. Observable is implemented by hand, so the provider getters
 * refresh through notifyPropertyChanged, while the public observable fields notify on their own.
 * The activity sets the listener and detach clears it, and every call checks it for null.
 */
package com.rensafen.mercari.mvvm.signin;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.PropertyChangeRegistry;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.api.endpoints.ReAuthApi;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.mvvm.Resource;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.EnumSet;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class SignInViewModel implements Observable {
    private SignInListener listener;
    /**
     * Created on the first callback registration; until then notifyPropertyChanged does nothing.
     */
    transient private PropertyChangeRegistry propertyCallbacks;

    public final ObservableField<String> emailOrPhone = new ObservableField<>();
    public final ObservableField<String> password = new ObservableField<>();

    /**
     * Receives validation errors; the fragment shows each change as a toast.
     */
    public final ObservableField<String> emailHint = new ObservableField<>();

    private final ObservableField<Resource<JSONObject>> result = new ObservableField<>();
    public final ObservableField<String> reauthDescription = new ObservableField<>();

    public final ObservableBoolean loading = new ObservableBoolean(false);

    /**
     * Read by the supports getters; it starts as the set from the intent and may be replaced in
     * applyAuthMethods.
     */
    private EnumSet<AuthenticationProvider> authProviders;
    private final Context appContext;
    /**
     * Null unless reauth is true; only verifyDevice uses it, and only in that mode.
     */
    private ReAuthApi authApi;
    private final boolean reauth;

    private CompositeSubscription subscriptions;

    public SignInViewModel(EnumSet<AuthenticationProvider> authProviders,
                           Context appContext,
                           ReAuthApi authApi,
                           boolean reauth) {
        this.authProviders = authProviders;
        // Only the application context is kept, so this model, which can outlive an activity,
        // holds no activity.
        this.appContext = appContext.getApplicationContext();
        this.authApi = authApi;
        this.reauth = reauth;
        this.subscriptions = new CompositeSubscription();

        // Loading sets loading to true. Failure clears it and asks the listener to give up, which
        // finishes SignInActivity. Success clears it, sets the description and picks the auth
        // method from the response JSON.
        result.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                Resource<JSONObject> resource = result.get();
                if (resource != null) {
                    if (resource.isLoading()) {
                        loading.set(true);
                    } else if (resource.isFailed()) {
                        loading.set(false);
                        onReauthFailed();
                    } else {
                        loading.set(false);
                        showReauthDescription();
                        applyAuthMethods(resource.getData());
                    }
                }
            }
        });
    }

    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    public String getEmailHint() {
        return emailHint.get();
    }

    @SuppressWarnings("unused")
    public void onForgotPasswordClicked() {
        if (this.listener != null) {
            this.listener.onForgotPassword(this.emailOrPhone.get());
        }
    }

    private void onReauthFailed() {
        if (this.listener != null) {
            this.listener.onReauthFailed();
        }
    }

    @SuppressWarnings("unused")
    public void onLoginClicked(View view) {
        // The soft keyboard is hidden from the clicked view's window before the input is
        // validated.
        InputMethodManager imManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String error = validateInput();
        if (Strings.isBlank(error)) {
            if (this.listener != null) {
                // In re-authentication only the password is sent; the email or phone field is not
                // read.
                if (this.reauth) {
                    this.listener.onPasswordReauth(this.password.get());
                } else {
                    this.listener.onEmailSignIn(this.emailOrPhone.get(), this.password.get());
                }
            }
        } else {
            // ObservableField only notifies when set to a different reference, so a new String
            // makes a repeated identical error show again.
            this.emailHint.set(new String(error));
        }
    }

    @SuppressWarnings("unused")
    public void onReauthClicked() {
        if (this.listener != null) {
            // One button serves both modes: Facebook re-authentication when reauth is true,
            // Facebook sign-in otherwise.
            if (this.reauth) {
                this.listener.onFacebookReauth();
            } else {
                this.listener.onFacebookSignIn();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onGoogleClicked() {
        if (this.listener != null) {
            if (this.reauth) {
                this.listener.onGoogleReauth();
            } else {
                this.listener.onGoogleSignIn();
            }
        }
    }

    public void verifyDevice() {
        // Runs only while re-authenticating and before a description is set, so after one success
        // later resumes send no request.
        if (this.reauth && Strings.isBlank(this.reauthDescription.get())) {
            // startWith emits loading first, and onErrorReturn turns a request error into a
            // failure resource that reaches result instead of logError. The work runs on the io
            // scheduler, and result is set on the main thread.
            this.subscriptions.add(this.authApi.getReAuthStatus()
                    .map(SignInViewModel::toResource)
                    .startWith(Resource.loading())
                    .onErrorReturn(SignInViewModel::toFailure)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setResult, SignInViewModel::logError));
        }
    }

    /**
     * An unsuccessful ApiResult becomes a failure carrying its error, which the result callback
     * turns into onReauthFailed.
     */
    private static Resource toResource(ApiResult result){
        if (result.isSuccessful()) {
            return Resource.success(result.getJson());
        } else {
            return Resource.failure(result.getError());
        }
    }

    private static Resource toFailure(Throwable error){
        return Resource.failure(error);
    }

    private void setResult(Resource resource) {
        this.result.set(resource);
    }

    private static void logError(Throwable error) {
        Crashlytics.logException(error);
    }

    public void stop() {
        // clear() unsubscribes pending requests but leaves the composite usable, so verifyDevice
        // can add a new one on the next resume.
        this.subscriptions.clear();
    }

    public void detach() {
        this.listener = null;
    }

    private void showReauthDescription() {
        String description = this.appContext.getString(R.string.reauthDescription);
        this.reauthDescription.set(description);
    }

    private void applyAuthMethods(JSONObject json) {
        // A response without "data" leaves authProviders unchanged, but the property notifications
        // below still fire.
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            JSONObject authenticationJson = dataJson.optJSONObject("auth_methods");

            // read which auth methods the response reports
            boolean support_fb = JsonUtils.optBoolean(authenticationJson, "facebook");
            boolean support_password = JsonUtils.optBoolean(authenticationJson, "password");
            boolean support_google = JsonUtils.optBoolean(authenticationJson, "google");

            // show the first valid method
            if (support_fb) {
                // The first true flag wins in the order Facebook, password, Google: facebook
                // false, password true and google true gives EMAIL only. With no true flag the set
                // stays as it was, which for a re-authentication intent is empty.
                this.authProviders = EnumSet.of(AuthenticationProvider.FACEBOOK);
            } else if (support_password) {
                this.authProviders = EnumSet.of(AuthenticationProvider.EMAIL);
            } else if (support_google) {
                this.authProviders = EnumSet.of(AuthenticationProvider.GOOGLE);
            }
        }

        // The three property ids are raised whether or not a method was chosen, so registered
        // callbacks re-read the model.
        this.notifyPropertyChanged(25);
        this.notifyPropertyChanged(21);
        this.notifyPropertyChanged(34);
    }

    private String validateInput() {
        // validate email address and password
        String error;
        // Email or phone is required only outside re-authentication, and the password is required
        // in both modes. In sign-in with both fields empty the email error wins, and a null return
        // means the input passed.
        if (!this.isReauth() &&
                !InputValidator.isNotEmpty(this.emailOrPhone.get())) {
            error = this.appContext.getResources().getString(R.string.vdt_email_or_phone_number_no_input);
        } else if (!InputValidator.isNotEmpty(this.password.get())) {
            error = this.appContext.getResources().getString(R.string.vdt_password_no_input);
        } else {
            error = null;
        }
        return error;
    }

    public boolean isReauth() {
        return this.reauth;
    }

    public boolean supportsFacebook() {
        return this.authProviders.contains(AuthenticationProvider.FACEBOOK);
    }

    public boolean supportsEmail() {
        return this.authProviders.contains(AuthenticationProvider.EMAIL);
    }

    public boolean supportsGoogle() {
        return this.authProviders.contains(AuthenticationProvider.GOOGLE);
    }

    public int getLogoResource() {
        return this.reauth ? R.drawable.ic_shield_logo : R.drawable.blank_vector;
    }

    /**
     * Does nothing when the resource id is unchanged. An AppCompatImageView loads the id itself,
     * and any other ImageView gets the drawable through AppCompatResources, which can also inflate
     * vector drawables.
     */
    public static void setImageIfChanged(ImageView view, int oldValue, int newValue) {
        if (oldValue != newValue) {
            if (view instanceof AppCompatImageView) {
                view.setImageResource(newValue);
            } else {
                view.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), newValue));
            }
        }
    }

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        // Only the creation of the registry is guarded; adding the callback happens outside the
        // lock.
        synchronized (this) {
            if (this.propertyCallbacks == null) {
                this.propertyCallbacks = new PropertyChangeRegistry();
            }
        }
        this.propertyCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (this.propertyCallbacks == null) {
                return;
            }
        }
        this.propertyCallbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        synchronized (this) {
            // Notifications sent before any callback has registered are dropped.
            if (this.propertyCallbacks == null) {
                return;
            }
        }
        this.propertyCallbacks.notifyCallbacks(this, fieldId, null);
    }
}
