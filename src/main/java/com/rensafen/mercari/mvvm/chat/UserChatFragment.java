/*
 * Shows the chat content inside UserChatActivity. It reads UserChatMetaData from its arguments and
 * inflates a data-binding layout bound to the activity-scoped UserChatViewModel. Once the activity
 * is created, it subscribes to the model's integer events and shows each one as a snackbar. The
 * view model is shared with the host because both fetch it through
 * UserChatActivity.obtainViewModel with the activity as owner.
 */
package com.rensafen.mercari.mvvm.chat;

import android.arch.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.binding.UserChatFragmentBinding;
import com.rensafen.mercari.mvvm.helpers.IntLiveEvent;
import com.rensafen.mercari.mvvm.helpers.SnackbarHelper;

public class UserChatFragment extends Fragment {

    /**
     * Argument key written by newInstance and read in onCreate; it is a separate string from the
     * activity's intent key.
     */
    private static final String metaKey = "meta." + UserChatFragment.class.getSimpleName();

    private UserChatFragmentBinding binding;
    private UserChatViewModel viewModel;
    private UserChatMetaData metaData;
    ViewModelProvider.Factory viewModelFactory;

    /**
     * The metadata travels in the arguments bundle so the system can hand it back when it
     * recreates the fragment.
     */
    public static UserChatFragment newInstance(UserChatMetaData metaData) {
        UserChatFragment fragment = new UserChatFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(metaKey, metaData);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills viewModelFactory, which onCreateView needs; a fragment created without arguments
        // keeps metaData null.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            metaData = getArguments().getParcelable(metaKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UserChatFragmentBinding.inflate(inflater, container, false);
        // Passes the host activity, not this fragment, as owner, so the model is the one the
        // activity holds.
        viewModel = UserChatActivity.obtainViewModel(getActivity(), viewModelFactory);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeMessages();
        bindRecyclerView();
        setupScrolling();
    }

    private void observeMessages() {
        // Each int the model emits is treated as a string resource id, resolved with getString and
        // shown in a snackbar on this fragment's view.
        viewModel.getState().observeInt(this, new IntLiveEvent.IntObserver() {
            @Override
            public void accept(int message) {
                SnackbarHelper.showSnackbar(getView(), getString(message));
            }
        });
    }

    private void bindRecyclerView() {
        RecyclerView recyclerView = binding.list;
    }

    /**
     * Registers the chat list with the refresh layout through setScrollUpChild.
     */
    private void setupScrolling() {
        RecyclerView ChatView = binding.list;
        binding.refreshLayout.setScrollUpChild(ChatView);
    }

}
