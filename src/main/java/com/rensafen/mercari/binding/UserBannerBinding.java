/*
 * Fills a Seller banner layout whose view fields come from BannerBinding. The public constructor
 * gets a nine-slot array from mapBindings, with slots 4 to 8 found by resource ID and the rest by
 * binding tag. setBanner, or setVariable with id 1, stores the seller, sets dirty bit 1 and
 * schedules a rebind; invalidateAll sets bit 2. executeBindings derives the button's look from
 * isFollowing and its visibility from isFollowable.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

/**
 * Binds a Seller banner to titleView (follow button background, label, colour, visibility),
 * subtitleView and avatarView. The views in sViewsWithIds are only looked up.
 */
public class UserBannerBinding extends BannerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The numbers are array slots: star_rating goes to slot 4, items_layout to 5, and the
        // three item images to 6, 7 and 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.star_rating, 4);
        sViewsWithIds.put(R.id.items_layout, 5);
        sViewsWithIds.put(R.id.item_1, 6);
        sViewsWithIds.put(R.id.item_2, 7);
        sViewsWithIds.put(R.id.item_3, 8);
    }

    private final FrameLayout rootFrame;
    private long mDirtyFlags = -1L;

    public UserBannerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private UserBannerBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow BannerBinding's parameter order, not slot order, so slot 2 comes first
        // and slot 1 sixth.
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (CachedImageView) bindings[6]
                , (CachedImageView) bindings[7]
                , (CachedImageView) bindings[8]
                , (LinearLayout) bindings[5]
                , (TextView) bindings[1]
                , (RoundedImageView) bindings[3]
                , (LinearLayout) bindings[4]
        );


        titleView.setTag(null);
        rootFrame = (FrameLayout) bindings[0];
        rootFrame.setTag(null);
        subtitleView.setTag(null);
        avatarView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 drops a pending bit 1, which does no harm because mask 3 rebinds
            // everything for either bit.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBanner(com.rensafen.mercari.models.banner.Seller Banner) {
        this.banner = Banner;
        synchronized (this) {
            // OR keeps a bit 2 already pending from invalidateAll.
            mDirtyFlags |= 1L;
        }
        // Property id 1 is the id that setVariable routes to setBanner.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean isSelected = false;
        Drawable titleBackground = null;
        int UnselectedColor = 0;
        String avatarUrl = null;
        boolean followable = false;
        CharSequence UnSelectedString = null;
        java.lang.String title = null;
        com.rensafen.mercari.models.banner.Seller banner = this.banner;
        int titleVisibility = 0;

        if ((dirtyFlags & 3) != 0) {
            // With a null banner all reads are skipped: not following, not followable, and null
            // name and avatar URL. That gives the follow label, white text and an invisible
            // button.
            if (banner != null) {
                // read banner.isFollowing
                isSelected = banner.isFollowing;
                // read banner.isFollowable
                followable = banner.isFollowable;
                // read banner.photoThumbnailUrl
                avatarUrl = banner.photoThumbnailUrl;
                // read banner.sellerName
                title = banner.sellerName;
            }
            // These bits go only into the local copy and record the branch taken: 32, 128 and 512
            // for following, 16, 64 and 256 otherwise.
            if ((dirtyFlags & 3) != 0) {
                // True gives selector_button_follow, the following string and red text; false
                // gives selector_button_following, the follow string and white text.
                if (isSelected) {
                    dirtyFlags |= 32L;
                    dirtyFlags |= 128L;
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 16L;
                    dirtyFlags |= 64L;
                    dirtyFlags |= 256L;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                // False yields View.INVISIBLE, so the button keeps its space in the layout while
                // hidden.
                if (followable) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }


            // read isSelected ? @drawable/selector_button_follow : @drawable/selector_button_following
            titleBackground = isSelected ? getDrawableFromResource(titleView, R.drawable.selector_button_follow)
                    : getDrawableFromResource(titleView, R.drawable.selector_button_following);
            // read isSelected ? @string/following : @string/follow
            UnSelectedString = isSelected ? titleView.getResources().getString(R.string.following) : titleView.getResources().getString(R.string.follow);
            // read isSelected ? @color/text_color_red : @color/text_color_white
            UnselectedColor = isSelected ? getColorFromResource(titleView, R.color.text_color_red)
                    : getColorFromResource(titleView, R.color.text_color_white);
            // read followable ? View.VISIBLE : View.INVISIBLE
            titleVisibility = followable ? View.VISIBLE : View.INVISIBLE;
        }
        // All view writes share one condition, so the button's background, label, colour and
        // visibility always change together.
        if ((dirtyFlags & 3) != 0) {
            ViewBindingAdapter.setBackground(titleView, titleBackground);
            TextViewBindingAdapter.setText(titleView, UnSelectedString);
            titleView.setTextColor(UnselectedColor);

            this.titleView.setVisibility(titleVisibility);
            TextViewBindingAdapter.setText(subtitleView, title);

            avatarView.setUrl(avatarUrl);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 1 is accepted, and the value must be a Seller; other ids return false.
        switch (variableId) {
            case 1:
                setBanner((com.rensafen.mercari.models.banner.Seller) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
