/*
 * Declares the user chat fragment binding's view fields (a ConstraintLayout root, a CardView, a
 * RecyclerView and a ScrollChildSwipeRefreshLayout) plus a UserChatViewModel for a subclass to
 * bind through setViewModel. The static inflate methods go through DataBindingUtil with
 * R.layout.user_chat_fragment and return the binding it creates, typed as this class.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.mvvm.chat.UserChatViewModel;
import com.rensafen.mercari.mvvm.custom.views.ScrollChildSwipeRefreshLayout;

import uk.mercariapp.mercari.R;

/**
 * Binding of the user chat fragment layout
 */
public abstract class UserChatFragmentBinding extends ViewDataBinding {
    public final CardView card;
    public final ScrollChildSwipeRefreshLayout refreshLayout;
    public final RecyclerView list;
    public final ConstraintLayout rootLayout;
    /**
     * Nothing in this class assigns this field; it is left for a subclass's setViewModel to store.
     */
    protected UserChatViewModel mViewModel;

    protected UserChatFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , ConstraintLayout rootLayout, CardView card, RecyclerView list, ScrollChildSwipeRefreshLayout refreshLayout) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.card = card;
        this.list = list;
        this.refreshLayout = refreshLayout;
    }
    public abstract void setViewModel(UserChatViewModel ViewModel);

    public static UserChatFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the component from DataBindingUtil.getDefaultComponent().
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static UserChatFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // When attachToRoot is true, the inflated layout is added to root; with false, root only
        // supplies layout parameters.
        return android.databinding.DataBindingUtil.<UserChatFragmentBinding>inflate(inflater, R.layout.user_chat_fragment, root, attachToRoot, bindingComponent);
    }
}
