/*
 * Gives callers direct, typed access to seven views of one layout. A subclass finds the views
 * after inflation and passes them to the constructor. The constructor keeps each view in a public
 * final field and hands the binding component, root and observable-field count on to
 * ViewDataBinding.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;

public abstract class AbstractInviteBinding extends ViewDataBinding {
    public final TextView inviteCode;
    public final TextView inviteCopy;
    public final ImageView inviteFacebook;
    public final ImageView inviteGoogle;
    public final CachedImageView inviteImage;
    public final ImageView inviteOther;
    public final TextView skipText;

    /**
     * Runs once per binding. The fields are final, so they cannot change afterwards, and a
     * replaced view needs a new binding. localFieldCount goes to ViewDataBinding, which sizes its
     * observable-field registrations from it.
     */
    protected AbstractInviteBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView inviteCode
        , TextView inviteCopy
        , ImageView inviteFacebook
        , ImageView inviteGoogle
        , CachedImageView inviteImage
        , ImageView inviteOther
        , TextView skipText
        ) {
        super(bindingComponent, root, localFieldCount);
        this.inviteCode = inviteCode;
        this.inviteCopy = inviteCopy;
        this.inviteFacebook = inviteFacebook;
        this.inviteGoogle = inviteGoogle;
        this.inviteImage = inviteImage;
        this.inviteOther = inviteOther;
        this.skipText = skipText;
    }

}
