/*
 * Binds the profile header's follow button to a ProfileViewModel. setViewModel and two
 * ObservableBoolean listeners set dirty bits, and executeBindings turns the pending bits into the
 * button's style, label and visibility. The model's liked field drives the following style and
 * followButtonVisible drives visibility; each is re-registered in its own slot every time it is
 * read, so replacing the model moves the listeners to the new observables. The bits are 0x1 liked
 * changed, 0x2 followButtonVisible changed, 0x4 model replaced and 0x8 full invalidate, and every
 * access to them is synchronized on the binding.
 */
package com.rensafen.mercari.binding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.profile.ProfileViewModel;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public class ProfileHeaderBinding extends ProfileHeaderBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps ids of views without expressions to their slots in the 22-entry bindings array;
        // slot 0 is the root and slot 1 the follow button, the two tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_thumb, 2);
        sViewsWithIds.put(R.id.follow_layout, 3);
        sViewsWithIds.put(R.id.follower_layout, 4);
        sViewsWithIds.put(R.id.follower_count, 5);
        sViewsWithIds.put(R.id.follower_text, 6);
        sViewsWithIds.put(R.id.following_layout, 7);
        sViewsWithIds.put(R.id.following_count, 8);
        sViewsWithIds.put(R.id.following_text, 9);
        sViewsWithIds.put(R.id.profile_edit_button, 10);
        sViewsWithIds.put(R.id.text_name, 11);
        sViewsWithIds.put(R.id.profile_official_label, 12);
        sViewsWithIds.put(R.id.star_rating_area, 13);
        sViewsWithIds.put(R.id.star_rating, 14);
        sViewsWithIds.put(R.id.total_transaction_num, 15);
        sViewsWithIds.put(R.id.verifyBadges, 16);
        sViewsWithIds.put(R.id.emailVerifyBadge, 17);
        sViewsWithIds.put(R.id.facebookVerifyBadge, 18);
        sViewsWithIds.put(R.id.phoneVerifyBadge, 19);
        sViewsWithIds.put(R.id.text_introduction, 20);
        sViewsWithIds.put(R.id.empty, 21);
    }

    /**
     * Initially all ones; the constructor's invalidateAll narrows this to 0x8 so the first
     * executeBindings applies everything.
     */
    private long dirtyFlags = -1L;

    public ProfileHeaderBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 22, sIncludes, sViewsWithIds));
    }

    private ProfileHeaderBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // There are two observable slots: 0 for the liked ObservableBoolean and 1 for
        // followButtonVisible. The casts are positional, so the array order must match
        // sViewsWithIds and the layout's tags.
        super(bindingComponent, view, 2
                , (ImageView) bindings[17]
                , (TextView) bindings[21]
                , (ImageView) bindings[18]
                , (LinearLayout) bindings[3]
                , (TextView) bindings[5]
                , (LinearLayout) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[8]
                , (LinearLayout) bindings[7]
                , (TextView) bindings[9]
                , (RelativeLayout) bindings[0]
                , (RoundedImageView) bindings[2]
                , (ImageView) bindings[19]
                , (TextView) bindings[10]
                , (TextView) bindings[1]
                , (ImageView) bindings[12]
                , (LinearLayout) bindings[14]
                , (LinearLayout) bindings[13]
                , (TextView) bindings[20]
                , (TextView) bindings[11]
                , (TextView) bindings[15]
                , (LinearLayout) bindings[16]
        );
        // Clears the binding tags on the two tagged views once they are mapped.
        this.rootLayout.setTag(null);
        this.followButton.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Variable id 30 is the view model; any other id returns false so the caller knows it
            // was not consumed.
            case 30:
                setViewModel((ProfileViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from a registered observable by its slot; both slots hold an
        // ObservableBoolean, so each cast matches what updateRegistration put there.
        switch (localFieldId) {
            case 0:
                return onChangeIsFollowing((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeFollowButtonVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeIsFollowing(ObservableBoolean IsFollowing, int fieldId) {
        // Field id 0 means the observable as a whole changed, which is how ObservableBoolean.set
        // reports a change; only then is 0x1 marked for the next rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFollowButtonVisible(ObservableBoolean FollowButtonVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the model and marks 0x4, which falls in both the style mask 0xd and the visibility
     * mask 0xe, then notifies property 30 before scheduling the rebind.
     */
    @Override
    public void setViewModel(ProfileViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits under the lock, so a change arriving during binding sets
        // fresh bits and triggers another pass instead of being lost.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProfileViewModel viewModel = this.viewModel;
        ObservableBoolean viewModelFollowButtonVisible = null;
        int followButtonVisibility = View.VISIBLE;
        int followButtonTextColor;
        Drawable followButtonBackground;
        String followButtonText;

        if ((dirtyFlags & 0xfL) != 0) {
            // The mask 0xd covers liked changes, model replacement and full invalidate, but not
            // visibility-only changes (0x2), which skip the resource lookups.
            long isFollowingFlags = dirtyFlags & 0xdL;
            if (isFollowingFlags != 0) {
                ObservableBoolean viewModelIsFollowing;
                if (viewModel != null) {
                    // read viewModel.liked
                    viewModelIsFollowing = viewModel.liked;
                } else {
                    viewModelIsFollowing = null;
                }
                // Re-registers slot 0 on every pass; with a null model it passes null, which drops
                // the old listener.
                updateRegistration(0, viewModelIsFollowing);
                boolean isFollowing;
                if (viewModelIsFollowing != null) {
                    // read viewModel.isFollowing.get()
                    isFollowing = viewModelIsFollowing.get();
                } else {
                    isFollowing = false;
                }
                if (isFollowingFlags != 0) {
                    if (isFollowing) {
                        dirtyFlags |= 0x20L | 0x80L | 0x200L;
                    } else {
                        dirtyFlags |= 0x10L | 0x40L | 0x100L;
                    }
                }
                // For example, liked true yields red text, the selector_button_follow background
                // and the following string; false yields white text, selector_button_following and
                // the follow string.
                int textColorResId;
                if (isFollowing) {
                    textColorResId = R.color.text_color_red;
                } else {
                    textColorResId = R.color.text_color_white;
                }
                followButtonTextColor = getColorFromResource(this.followButton, textColorResId);
                int backgroundResId;
                if (isFollowing) {
                    backgroundResId = R.drawable.selector_button_follow;
                } else {
                    backgroundResId = R.drawable.selector_button_following;
                }
                followButtonBackground = getDrawableFromResource(this.followButton, backgroundResId);
                Resources resources = this.followButton.getResources();
                int textResId;
                if (isFollowing) {
                    textResId = R.string.following;
                } else {
                    textResId = R.string.follow;
                }
                followButtonText = resources.getString(textResId);
            } else {
                // These nulls are never applied, because the apply step below uses the same 0xd
                // mask.
                followButtonText = null;
                followButtonBackground = null;
                followButtonTextColor = 0;
            }
            long followButtonVisibleFlags = dirtyFlags & 0xeL;
            if (followButtonVisibleFlags != 0) {
                if (viewModel != null) {
                    // read viewModel.followButtonVisible
                    viewModelFollowButtonVisible = viewModel.followButtonVisible;
                }
                // Slot 1 registration; with a null model viewModelFollowButtonVisible stays null
                // and the button ends up hidden.
                updateRegistration(1, viewModelFollowButtonVisible);
                boolean followButtonVisible;
                if (viewModelFollowButtonVisible != null) {
                    // read viewModel.followButtonVisible.get()
                    followButtonVisible = viewModelFollowButtonVisible.get();
                } else {
                    followButtonVisible = false;
                }
                if (followButtonVisibleFlags != 0) {
                    if (followButtonVisible) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                // Visibility starts as VISIBLE and becomes GONE only when the observable is false
                // or missing.
                if (!followButtonVisible) {
                    followButtonVisibility = View.GONE;
                }
            }
        } else {
            followButtonText = null;
            followButtonBackground = null;
            followButtonTextColor = 0;
        }

        // Style and text are written only when their inputs could have changed, so a
        // visibility-only change leaves them as they were.
        if ((dirtyFlags & 0xdL) != 0) {
            ViewBindingAdapter.setBackground(this.followButton, followButtonBackground);
            TextViewBindingAdapter.setText(this.followButton, followButtonText);
            this.followButton.setTextColor(followButtonTextColor);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.followButton.setVisibility(followButtonVisibility);
        }
    }
}
