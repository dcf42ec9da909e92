/*
 * Connects the sign-in screen to a SignInViewModel in both directions. View model observables set
 * dirty bits, and executeBindings applies them to the title, email and password fields, logo,
 * progress bar and containers. Text watchers write user input back into emailOrPhone and password.
 * Two included button layouts are mapped as child bindings; they get the same model, are
 * invalidated along with this binding and are executed at the end of each pass. Dirty bits live in
 * one long guarded by the binding's monitor: 0x1 to 0x40 follow the seven observable slots, 0x80,
 * 0x100 and 0x200 follow model properties 11, 21 and 25, and 0x400 means rebind everything.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.custom.views.CustomTextInputLayout;
import com.rensafen.mercari.mvvm.signin.SignInViewModel;
import com.rensafen.mercari.ui.EditTextWithAutoFillCallback;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.view.click.PositionClickListener;

import uk.mercariapp.mercari.R;

public class SignInBindingImpl extends SignInBinding implements PositionClickListener.OnPositionClick {
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;
    /**
     * Taken from bindings slots 0, 4 and 6 in the constructor; emailContainer and emailInputLayout
     * receive visibility bindings in executeBindings.
     */
    private final LinearLayout loginContainer;
    private final LinearLayout emailContainer;
    private final CustomTextInputLayout emailInputLayout;

    /**
     * Created once with position ids 1 and 2, which onItemClick switches on; they are attached to
     * views only on a full rebind (bit 0x400).
     */
    private final View.OnClickListener facebookLoginListener;
    private final View.OnClickListener googleLoginListener;
    // logo image resource last passed to the binding adapter
    private int _old_viewModelImageIdPlaceholder2X;
    // inverse binding
    private InverseBindingListener emailCallback = new InverseBindingListener() {
        // Runs when the email text changes and copies it into viewModel.emailOrPhone; with no
        // model, or a null field, the input is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.emailOrPhone.get()
            String emailEditEmailOrPhoneGet = TextViewBindingAdapter.getTextString(SignInBindingImpl.this.emailEdit);
            SignInViewModel viewModel = SignInBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableField<String> email = viewModel.emailOrPhone;
                if (email != null) {
                    email.set(emailEditEmailOrPhoneGet);
                }
            }
        }
    };
    /**
     * Does the same write-back for the password field into viewModel.password, with the same null
     * handling.
     */
    private InverseBindingListener passwordCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            String passwordEditPasswordGet = TextViewBindingAdapter.getTextString(SignInBindingImpl.this.passwordEdit);
            SignInViewModel viewModel = SignInBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableField<String> password = viewModel.password;
                if (password != null) {
                    password.set(passwordEditPasswordGet);
                }
            }
        }
    };
    /**
     * All ones until the constructor's invalidateAll sets it to 0x400.
     */
    private long dirtyFlags = -1L;

    public SignInBindingImpl(DataBindingComponent bindingComponent, final View root) {
        // The array has 14 slots: 0 to 10 are tagged views, 11 and 12 the two includes, and 13 the
        // separator found by id, as set up in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private SignInBindingImpl(DataBindingComponent bindingComponent, final View root, Object[] bindings) {
        // There are seven observable slots: 0 loading, 1 emailHint, 2 the view model, 3 and 6 the
        // two include bindings, 4 emailOrPhone and 5 password.
        super(bindingComponent, root, 7
                , (TextView) bindings[3]
                , (EditTextWithAutoFillCallback) bindings[7]
                , (LinearLayout) bindings[5]
                , (TextView) bindings[10]
                , (ImageView) bindings[1]
                , (SignInButtonBinding) bindings[11]
                , (SignInSubmitButtonBinding) bindings[12]
                , (Button) bindings[9]
                , (EditTextWithAutoFillCallback) bindings[8]
                , (ProgressBar) bindings[2]
                , (TextView) bindings[13]
        );
        this.titleText.setTag(null);
        this.emailEdit.setTag(null);
        this.buttonContainer.setTag(null);
        this.descriptionText.setTag(null);
        this.logoImage.setTag(null);
        this.signInButton.setTag(null);
        this.loginContainer = (LinearLayout) bindings[0];
        this.loginContainer.setTag(null);
        this.emailContainer = (LinearLayout) bindings[4];
        this.emailContainer.setTag(null);
        this.emailInputLayout = (CustomTextInputLayout) bindings[6];
        this.emailInputLayout.setTag(null);
        this.passwordEdit.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // listeners
        facebookLoginListener = new PositionClickListener(this, 1);
        // Assigned before invalidateAll so both listeners exist when a full rebind attaches them.
        googleLoginListener = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x400L;
        }
        // The child bindings are invalidated too, so a full rebind also redraws the included
        // buttons.
        termsInclude.invalidateAll();
        socialInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either include counts, because this binding executes the includes at the
        // end of its own pass.
        if (termsInclude.hasPendingBindings()) {
            return true;
        }
        if (socialInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(SignInViewModel viewModel) {
        // Registers the model itself in slot 2 so its property notifications reach
        // onChangeViewModel; passing null drops the previous registration.
        updateRegistration(2, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        // 19 is the variable id that setVariable maps to this setter.
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 19:
                setViewModel((SignInViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeVisibilityFlag((ObservableBoolean) object, fieldId);
            case 1:
                // The unchecked casts rely on each slot holding the type that executeBindings
                // registered into it.
                return onChangeErrorText((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeViewModel((SignInViewModel) object, fieldId);
            case 3:
                return onChangeGoogleLoginButton((SignInSubmitButtonBinding) object, fieldId);
            case 4:
                return onChangeEmail((ObservableField<String>) object, fieldId);
            case 5:
                return onChangePassword((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeFacebookLoginButton((SignInButtonBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVisibilityFlag(ObservableBoolean VisibilityFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeErrorText(ObservableField<String> ErrorText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModel(SignInViewModel ViewModel, int fieldId) {
        // Field id 0 (whole model changed) marks 0x4 and recomputes every model-derived value. Id
        // 11 marks 0x80 for the logo, id 21 marks 0x100 for the button and email containers, and
        // id 25 marks 0x200 for the email container alone; other ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 11) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 21) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 25) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeGoogleLoginButton(SignInSubmitButtonBinding GoogleLoginButton, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeEmail(ObservableField<String> Email, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePassword(ObservableField<String> Password, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFacebookLoginButton(SignInButtonBinding FacebookLoginButton, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared under the lock, so notifications arriving mid-pass start
        // another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SignInViewModel viewModel = this.viewModel;
        boolean emailPasswordSupported;
        int buttonContainerVisibility;
        String viewModelErrorTextGet;
        int errorTextVisibility;
        String viewModelEmailGet;
        String viewModelPasswordGet;
        int emailInputVisibility;
        int progressVisibility;
        int viewModelImageIdPlaceholder2X;
        // 0x7b7 is every bit except the two include slots (0x8 and 0x40), so a change inside an
        // included button only leads to executeBindingsOn at the end.
        if ((dirtyFlags & 0x7b7L) != 0L) {
            // The loading path uses mask 0x405, which is slot 0, the model and a full rebind. For
            // example, loading true shows the progress bar, while false or no model hides it.
            long busyFlags = dirtyFlags & 0x405L;
            if (busyFlags != 0L) {
                ObservableBoolean viewModelIsBusy;
                if (viewModel != null) {
                    viewModelIsBusy = viewModel.loading;
                } else {
                    viewModelIsBusy = null;
                }
                updateRegistration(0, viewModelIsBusy);
                boolean isBusy;
                if (viewModelIsBusy != null) {
                    isBusy = viewModelIsBusy.get();
                } else {
                    isBusy = false;
                }
                if (busyFlags != 0L) {
                    if (isBusy) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                // read viewModel.loading.get() ? View.VISIBLE : View.GONE
                if (!isBusy) {
                    progressVisibility = View.GONE;
                } else {
                    progressVisibility = View.VISIBLE;
                }
            } else {
                progressVisibility = View.VISIBLE;
            }
            // Mask 0x704 adds properties 21 and 25 to model change and full rebind; supportsEmail
            // is read once here, and its result feeds both the button container and the email
            // container.
            if ((dirtyFlags & 0x704L) != 0L) {
                if (viewModel != null) {
                    emailPasswordSupported = viewModel.supportsEmail();
                } else {
                    emailPasswordSupported = false;
                }
                if ((dirtyFlags & 0x504L) != 0L) {
                    if (emailPasswordSupported) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                if ((dirtyFlags & 0x704L) != 0L) {
                    if (emailPasswordSupported) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                // read emailPasswordSupported ? View.VISIBLE : View.GONE
                if ((dirtyFlags & 0x504L) != 0L && !emailPasswordSupported) {
                    // GONE needs mask 0x504 as well. When only property 25 changed the value stays
                    // VISIBLE, but the container is not written either, since the apply step uses
                    // the same mask.
                    buttonContainerVisibility = View.GONE;
                } else {
                    buttonContainerVisibility = View.VISIBLE;
                }
            } else {
                emailPasswordSupported = false;
                buttonContainerVisibility = View.VISIBLE;
            }
            // Error text path (mask 0x406): the emailHint text goes into titleText, which is shown
            // only when Strings.isNotBlank accepts it, so null or blank text hides it.
            long errorTextFlags = dirtyFlags & 0x406L;
            if (errorTextFlags != 0L) {
                ObservableField<String> viewModelErrorText;
                if (viewModel != null) {
                    viewModelErrorText = viewModel.emailHint;
                } else {
                    viewModelErrorText = null;
                }
                updateRegistration(1, viewModelErrorText);
                if (viewModelErrorText != null) {
                    viewModelErrorTextGet = viewModelErrorText.get();
                } else {
                    viewModelErrorTextGet = null;
                }
                boolean hasErrorText = Strings.isNotBlank(viewModelErrorTextGet);
                if (errorTextFlags != 0L) {
                    if (hasErrorText) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                errorTextVisibility = hasErrorText ? View.VISIBLE : View.GONE;
            } else {
                viewModelErrorTextGet = null;
                errorTextVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x414L) != 0L) {
                ObservableField<String> viewModelEmail;
                if (viewModel != null) {
                    viewModelEmail = viewModel.emailOrPhone;
                } else {
                    viewModelEmail = null;
                }
                // The slot 4 registration makes any write to viewModel.emailOrPhone rebind emailEdit,
                // including writes from emailCallback.
                updateRegistration(4, viewModelEmail);
                // read viewModel.emailOrPhone.get()
                if (viewModelEmail != null) {
                    viewModelEmailGet = viewModelEmail.get();
                } else {
                    viewModelEmailGet = null;
                }
            } else {
                viewModelEmailGet = null;
            }
            // The password mirrors the email path through slot 5 and bit 0x20.
            if ((dirtyFlags & 0x424L) != 0L) {
                ObservableField<String> viewModelPassword;
                if (viewModel != null) {
                    viewModelPassword = viewModel.password;
                } else {
                    viewModelPassword = null;
                }
                updateRegistration(5, viewModelPassword);
                // read viewModel.password.get()
                if (viewModelPassword != null) {
                    viewModelPasswordGet = viewModelPassword.get();
                } else {
                    viewModelPasswordGet = null;
                }
            } else {
                viewModelPasswordGet = null;
            }
            // Reauth mode hides the email input layout; the same mask 0x404 later hands the model
            // to both includes.
            long reauthFlags = dirtyFlags & 0x404L;
            if (reauthFlags != 0L) {
                boolean reauthMode;
                if (viewModel != null) {
                    reauthMode = viewModel.isReauth();
                } else {
                    reauthMode = false;
                }
                if (reauthFlags != 0L) {
                    if (reauthMode) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // read reauthMode ? View.GONE : View.VISIBLE
                if (reauthMode) {
                    emailInputVisibility = View.GONE;
                } else {
                    emailInputVisibility = View.VISIBLE;
                }
            } else {
                emailInputVisibility = View.VISIBLE;
            }
            // The logo resource is read on model change, full rebind or property 11; with no model
            // it becomes 0.
            if ((dirtyFlags & 0x484L) != 0L && viewModel != null) {
                viewModelImageIdPlaceholder2X = viewModel.getLogoResource();
            } else {
                viewModelImageIdPlaceholder2X = 0;
            }
        } else {
            // Only include bits are set in this case; these defaults are never written, because
            // every apply step below needs one of the bits checked above.
            viewModelErrorTextGet = null;
            viewModelEmailGet = null;
            viewModelPasswordGet = null;
            viewModelImageIdPlaceholder2X = 0;
            emailPasswordSupported = false;
            errorTextVisibility = View.VISIBLE;
            buttonContainerVisibility = View.VISIBLE;
            emailInputVisibility = View.VISIBLE;
            progressVisibility = View.VISIBLE;
        }
        boolean emailFormVisible;
        // Bit 0x40000 is set above only when supportsEmail returned true, so supportsEmail is
        // asked again only then, and the email container is VISIBLE only when both reads return
        // true. If supportsEmail is false, 0x20000 is marked instead, emailFormVisible stays false
        // and the container is GONE.
        if ((dirtyFlags & 0x40000L) != 0L && viewModel != null) {
            emailFormVisible = viewModel.supportsEmail();
        } else {
            emailFormVisible = false;
        }
        long emailContainerFlags = dirtyFlags & 0x704L;
        int emailContainerVisibility;
        if (emailContainerFlags != 0L) {
            // emailPasswordSupported ? viewModel.supportsEmail() : false
            if (!emailPasswordSupported) {
                emailFormVisible = false;
            }
            if (emailContainerFlags != 0L) {
                if (emailFormVisible) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            emailContainerVisibility = emailFormVisible ? View.VISIBLE : View.GONE;
        } else {
            emailContainerVisibility = View.VISIBLE;
        }
        if ((dirtyFlags & 0x406L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, viewModelErrorTextGet);
            this.titleText.setVisibility(errorTextVisibility);
        }
        if ((dirtyFlags & 0x414L) != 0L) {
            TextViewBindingAdapter.setText(this.emailEdit, viewModelEmailGet);
        }
        // Watchers and click listeners are attached only on a full rebind; signInButton leads to
        // onItemClick id 1 and descriptionText to id 2.
        if ((dirtyFlags & 0x400L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(this.emailEdit, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, emailCallback);
            this.descriptionText.setOnClickListener(googleLoginListener);
            this.signInButton.setOnClickListener(facebookLoginListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordEdit, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, passwordCallback);
        }
        if ((dirtyFlags & 0x504L) != 0L) {
            this.buttonContainer.setVisibility(buttonContainerVisibility);
        }
        long logoImageFlags = dirtyFlags & 0x484L;
        if (logoImageFlags != 0L) {
            // Passes the previously applied and the new resource id to the model's static helper.
            SignInViewModel.setImageIfChanged(this.logoImage, _old_viewModelImageIdPlaceholder2X, viewModelImageIdPlaceholder2X);
        }
        if ((dirtyFlags & 0x404L) != 0L) {
            // The includes receive the model here and bind it during executeBindingsOn at the end
            // of this pass.
            this.termsInclude.setModel(viewModel);
            this.socialInclude.setModel(viewModel);
            this.emailInputLayout.setVisibility(emailInputVisibility);
        }
        if ((dirtyFlags & 0x704L) != 0L) {
            this.emailContainer.setVisibility(emailContainerVisibility);
        }
        if ((dirtyFlags & 0x424L) != 0L) {
            TextViewBindingAdapter.setText(this.passwordEdit, viewModelPasswordGet);
        }
        if ((dirtyFlags & 0x405L) != 0L) {
            this.progressBar.setVisibility(progressVisibility);
        }
        if (logoImageFlags != 0L) {
            // Updated only after the helper call, so the next pass hands over the id just applied
            // as the old one; it starts at 0.
            _old_viewModelImageIdPlaceholder2X = viewModelImageIdPlaceholder2X;
        }
        // The includes are executed last, after setModel above, so they see the current model in
        // the same pass.
        executeBindingsOn(this.termsInclude);
        executeBindingsOn(this.socialInclude);
    }

    // Listener Stub Implementations
    @Override
    public final void onItemClick(int sourceId, View callbackArg_0) {
        // Id 1 (signInButton) calls onLoginClicked with the clicked view, and id 2
        // (descriptionText) calls onForgotPasswordClicked; clicks with no model do nothing.
        switch (sourceId) {
            case 1: {
                SignInViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onLoginClicked(callbackArg_0);
                }
                break;
            }
            case 2: {
                SignInViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onForgotPasswordClicked();
                }
                break;
            }
            default:
                break;
        }
    }

    static {
        // Sized 14 to match the bindings array; the two include layouts sit under the root at
        // index 0 and fill slots 11 and 12 in that order.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[]{"button_facebook_login", "button_google_login"}, new int[]{11, 12},
                new int[]{R.layout.button_facebook_login, R.layout.button_google_login});
        sViewsWithIds = new SparseIntArray();
        // separatorText is located by id into slot 13.
        sViewsWithIds.put(R.id.separatorText, 13);
    }
}
