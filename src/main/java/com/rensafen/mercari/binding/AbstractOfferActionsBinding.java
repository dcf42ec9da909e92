/*
 * Base binding for the offer-actions row, keeping its buttons, icons, message texts, containers
 * and spacer as public final fields that callers reach directly. The constructor passes its first
 * three arguments to ViewDataBinding and stores the nine views. Which layout view fills each field
 * is chosen by the subclass's casts from its mapped array.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.VectorDrawablesButton;

public abstract class AbstractOfferActionsBinding extends ViewDataBinding {

	public final VectorDrawablesButton declineButton;
	public final LinearLayout actionsContainer;
	public final VectorDrawablesButton acceptButton;
	public final ImageView statusIcon;
	public final RoundedImageView icon;
	public final EmojiAppCompatTextView messageTitle;
	public final EmojiAppCompatTextView messageBody;
	public final LinearLayout offerActions;
	public final Space spacer;

	/**
	 * Arguments are stored in declaration order and are not checked, so a null entry from the
	 * subclass's mapping becomes a null field. localFieldCount is the number of observable fields
	 * the subclass tracks.
	 */
	protected AbstractOfferActionsBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                                      int localFieldCount, VectorDrawablesButton declineButton,
	                                      LinearLayout actionsContainer, VectorDrawablesButton acceptButton,
	                                      ImageView statusIcon, RoundedImageView icon,
	                                      EmojiAppCompatTextView messageTitle, EmojiAppCompatTextView messageBody,
	                                      LinearLayout offerActions, Space spacer) {
		super(bindingComponent, root, localFieldCount);

		this.declineButton = declineButton;
		this.actionsContainer = actionsContainer;
		this.acceptButton = acceptButton;
		this.statusIcon = statusIcon;
		this.icon = icon;
		this.messageTitle = messageTitle;
		this.messageBody = messageBody;
		this.offerActions = offerActions;
		this.spacer = spacer;
	}
}
