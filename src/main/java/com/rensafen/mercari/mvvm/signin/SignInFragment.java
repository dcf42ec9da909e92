/*
 * Shows the sign-in form bound to a SignInViewModel that the host activity supplies through
 * setViewModel, which has to happen before onCreateView. The fragment's lifecycle drives the view
 * model: onResume asks it to verifyDevice and onPause stops its requests. Each change of the
 * model's emailHint appears as a toast, and autofill hints shown or chosen on the email and
 * password fields are logged.
 */
package com.rensafen.mercari.mvvm.signin;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.OnRebindCallback;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.binding.SignInBinding;
import com.rensafen.mercari.helper.AutoFillHelper;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.StateListener;

import uk.mercariapp.mercari.R;

public class SignInFragment extends Fragment {
    private SignInViewModel viewModel;
    private Observable.OnPropertyChangedCallback propertyCallback;

    private StateListener loadingHolder;

    private AutoFillHelper autoFillHelper;

    /**
     * The arguments bundle stays empty; the fragment's only input is the view model set
     * afterwards.
     */
    public static SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement StateListener, otherwise attaching throws.
        if (context instanceof StateListener) {
            this.loadingHolder = (StateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoadingDialogHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        SignInBinding binding = SignInBinding.bind(view);
        // Before each rebind, a delayed transition starts on the root view so layout changes from
        // the new values animate; returning super's result lets the rebind proceed.
        binding.addOnRebindCallback(new OnRebindCallback<SignInBinding>() {
            @Override
            public boolean onPreBind(SignInBinding binding) {
                ViewGroup parent = (ViewGroup) binding.getRoot();
                TransitionManager.beginDelayedTransition(parent);
                return super.onPreBind(binding);
            }
        });

        binding.setViewModel(viewModel);

        // onCreateView can run again for the same fragment, so the previous helper is taken off
        // the lifecycle before a new one bound to the new fields is added.
        if (autoFillHelper != null) {
            getLifecycle().removeObserver(autoFillHelper);
        }

        autoFillHelper = new AutoFillHelper(view.getContext(), new AutoFillHelper.AutoFillHelperCallback() {
            @Override
            public void autoFillInputShown(View view) {
                LogEvent.Builder log = null;

                // Only the email and password fields produce an event; any other view leaves log
                // null and nothing is sent.
                switch (view.getId()) {
                    case R.id.email: {
                        log = LogEvent.newBuilder("signin", "reg_email_hint_display");
                        break;
                    }
                    case R.id.password: {
                        log = LogEvent.newBuilder("signin", "reg_password_hint_display");
                        break;
                    }
                }

                if (log != null) {
                    Puree.send(log.buildAndTrack());
                }
            }

            @Override
            public void autoFillInputSelected(View view) {
                LogEvent.Builder log = null;

                switch (view.getId()) {
                    case R.id.email: {
                        log = LogEvent.newBuilder("signin", "reg_email_hint_select");
                        break;
                    }
                    case R.id.password: {
                        log = LogEvent.newBuilder("signin", "reg_password_hint_select");
                        break;
                    }
                }

                if (log != null) {
                    Puree.send(log.buildAndTrack());
                }
            }
        }, binding.emailEdit, binding.passwordEdit);

        getLifecycle().addObserver(autoFillHelper);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeEmailField();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming retries the re-authentication status request that onPause cancelled; the view
        // model skips it outside re-authentication or once a description is set.
        this.viewModel.verifyDevice();
    }

    @Override
    public void onPause() {
        // Cancels pending requests before the fragment leaves the foreground.
        this.viewModel.stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view model outlives this view, and the callback reads getView(), which returns null
        // once the view is gone, so the callback is removed here.
        if (propertyCallback != null) {
            this.viewModel.emailHint.removeOnPropertyChangedCallback(propertyCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (propertyCallback != null) {
            this.viewModel.emailHint.removeOnPropertyChangedCallback(propertyCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so a detached fragment holds no activity.
        this.loadingHolder = null;
    }

    private void observeEmailField() {
        propertyCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable binder, int holder) {
                // The hint is read from the model on each change; because SignInViewModel sets a
                // new String every time, the same error text still triggers this toast.
                ThisApplication.from(getView().getContext()).showToast(viewModel.getEmailHint());
            }
        };
        this.viewModel.emailHint.addOnPropertyChangedCallback(propertyCallback);
    }

    public void setViewModel(SignInViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
