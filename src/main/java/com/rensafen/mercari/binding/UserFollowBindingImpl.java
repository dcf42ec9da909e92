/*
 * Shows one user in a follow list: avatar, name and a follow button whose text, colour, background
 * and visibility come from the FollowUser's flags. setFollow, or setVariable with id 13, stores
 * the user and sets dirty bit 0x1; invalidateAll sets 0x2. executeBindings takes and clears the
 * flags, reads the user's four fields once, resolves the button's colour, string and drawable
 * through followButton, and then writes all six view properties together.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.follow.FollowUser;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public class UserFollowBindingImpl extends UserFollowBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id table: all four views (root 0, avatar 1, name 2, button 3) are found by binding
        // tags, so each tag is cleared in the constructor.
        sViewsWithIds = null;
    }

    public UserFollowBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private UserFollowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow UserFollowBinding's order of button, root, name, avatar, not slot
        // order; each cast must fit the view the layout puts in that slot.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            , (RoundedImageView) bindings[1]
            );
        this.followButton.setTag(null);
        this.rootLayout.setTag(null);
        this.nameView.setTag(null);
        this.avatarView.setTag(null);
        setRootTag(root);
        // When the first pass runs, follow is still null, so the button gets white text, the
        // follow string and INVISIBLE, and the name and avatar URL are null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user is assigned before bit 0x1 is set under the lock, so the pass that clears the bit
     * reads this user; notifyPropertyChanged(13) uses the id setVariable maps here.
     */
    @Override
    public void setFollow(FollowUser Follow) {
        this.follow = Follow;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 13:
                setFollow((FollowUser) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Example: a followable user already being followed gives red text, the following string, the
     * selector_button_follow background and VISIBLE; with both flags false the button gets white
     * text, the follow string, selector_button_following and INVISIBLE.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int followButtonTextColor = 0;
        Drawable followButtonBackground = null;
        java.lang.String followButtonText = null;
        java.lang.String followPhotoThumbnailUrl = null;
        int followButtonVisibility = 0;
        com.rensafen.mercari.mvvm.follow.FollowUser follow = this.follow;
        boolean followIsFollowing = false;
        java.lang.String followName = null;
        boolean followIsFollowable = false;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null follow leaves both flags false and the name and URL null, and the update
                // still runs with those defaults rather than being skipped.
                if (follow != null) {
                    // read follow.isFollowing
                    followIsFollowing = follow.isFollowing;
                    // read follow.photoThumbnailUrl
                    followPhotoThumbnailUrl = follow.photoThumbnailUrl;
                    // read follow.isFollowable
                    followIsFollowable = follow.isFollowable;
                    // read follow.name
                    followName = follow.name;
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(followIsFollowing) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(followIsFollowable) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read follow.isFollowing ? @color/text_color_red : @color/text_color_white
                followButtonTextColor = ((followIsFollowing) ? (getColorFromResource(this.followButton, R.color.text_color_red)) : (getColorFromResource(this.followButton, R.color.text_color_white)));
                // read follow.isFollowing ? @string/following : @string/follow
                followButtonText = ((followIsFollowing) ? (this.followButton.getResources().getString(R.string.following)) : (this.followButton.getResources().getString(R.string.follow)));
                // read follow.isFollowing ? @drawable/selector_button_follow : @drawable/selector_button_following
                followButtonBackground = ((followIsFollowing) ? (getDrawableFromResource(this.followButton, R.drawable.selector_button_follow)) : (getDrawableFromResource(this.followButton, R.drawable.selector_button_following)));
                // the button is kept in the layout but hidden when the user can't be followed
                followButtonVisibility = ((followIsFollowable) ? (View.VISIBLE) : (View.INVISIBLE));
        }
        // All six writes share one condition, so any change to the user, even of one flag,
        // rewrites the whole row, avatar URL included.
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setBackground(this.followButton, followButtonBackground);
            TextViewBindingAdapter.setText(this.followButton, followButtonText);
            this.followButton.setTextColor(followButtonTextColor);
            this.followButton.setVisibility(followButtonVisibility);
            TextViewBindingAdapter.setText(this.nameView, followName);
            // The thumbnail URL goes to the avatar view's setUrl unchanged, null included.
            this.avatarView.setUrl(followPhotoThumbnailUrl);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
