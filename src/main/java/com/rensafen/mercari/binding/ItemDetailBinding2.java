/*
 * Binds an ItemDetail to the item detail screen and drives two included layouts nested in the
 * container at index 1. setItem stores the item and sets dirty bit 8, invalidateAll sets bit 32
 * and also invalidates both includes, and a change reported for local field 0 or 1 sets bit 1 or
 * 2. executeBindings reads the bits once under the lock and refreshes this layout's own views only
 * when bit 8 or 32 is set. It picks which include is shown from ItemDetailIntents.isSellerVerified
 * and then executes both includes. Like count, liked state and like image from the previous bind
 * are kept and passed to the like adapters alongside the new ones.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.rensafen.mercari.feature.relateditem.RelatedItemView;
import com.rensafen.mercari.fragment.ItemDetailFragment2B;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public class ItemDetailBinding2 extends ItemDetailBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // values last passed to the like binding adapters
    private int oldLikeCount;
    private boolean oldLiked;
    private int oldLikeImage;
    private long mDirtyFlags = -1L;
    private final NestedScrollView scrollView;
    private final LinearLayout containerLayout;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        // Index 1 (containerLayout) holds two includes, stored at array indices 9 and 10 with
        // their layout resources in the same order.
        sIncludes.setIncludes(1, new String[]{"inc_buyer_guarantee_variant_b", "inc_buyer_guarantee_variant_mercari"}, new int[]{9, 10}, new int[]{R.layout.inc_buyer_guarantee_variant_b, R.layout.inc_buyer_guarantee_variant_mercari});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.product_breadcrumbs, 11);
        sViewsWithIds.put(R.id.user_info_area, 12);
        sViewsWithIds.put(R.id.ratingContainer, 13);
        sViewsWithIds.put(R.id.rating_score, 14);
        sViewsWithIds.put(R.id.new_seller, 15);
        sViewsWithIds.put(R.id.chat_inline, 16);
        sViewsWithIds.put(R.id.button_report, 17);
        sViewsWithIds.put(R.id.related_item_view, 18);
    }

    public ItemDetailBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private ItemDetailBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are declared, matching the two ids onFieldChange handles; the includes
        // at indices 9 and 10 go to the base as bindings rather than views.
        super(bindingComponent, root, 2, (TextView) bindings[17], (ContentRowBaseBinding) bindings[9], (ItemActionBinding) bindings[10], (Button) bindings[16], (RoundedImageView) bindings[6], (TextSwitcher) bindings[4], (ImageView) bindings[3], (TextView) bindings[2], (TextView) bindings[15], (TextView) bindings[11], (LinearLayout) bindings[13], (TextView) bindings[14], (RelatedItemView) bindings[18], (TextView) bindings[7], (LinearLayout) bindings[8], (TextView) bindings[5], (ConstraintLayout) bindings[12]);
        // Bound views have their tags cleared once mapped; the root scroll view (index 0) and
        // containerLayout (index 1) are kept only in this class.
        this.photoView.setTag(null);
        this.priceSwitcher.setTag(null);
        this.shareButton.setTag(null);
        this.conditionText.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.containerLayout = (LinearLayout) bindings[1];
        this.containerLayout.setTag(null);
        this.likesText.setTag(null);
        this.sellerLayout.setTag(null);
        this.sellerText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 32 alone is enough to refresh every view here, since executeBindings tests the
            // mask 40 (8 | 32).
            this.mDirtyFlags = 32;
        }
        // The includes keep their own dirty bits, so they are invalidated separately before the
        // rebind is scheduled.
        this.infoSection.invalidateAll();
        this.actionSection.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either include counts as pending for this binding.
        if (this.infoSection.hasPendingBindings()) {
            return true;
        }
        if (this.actionSection.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setStatus(ItemDetail.ItemDetailMarker status) {
        // Stores the value only: no dirty bit is set, no rebind is requested, and executeBindings
        // does not read status.
        this.status = status;
    }

    @Override
    public void setItem(ItemDetail item) {
        this.item = item;
        synchronized (this) {
            // OR-ing keeps bits already set by an include or by invalidateAll; the 4 below is the
            // same id setVariable accepts for the item.
            this.mDirtyFlags = this.mDirtyFlags | 8;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setName(String name) {
        // Stores the value only; executeBindings takes its name text from item.name, not from this
        // field.
        this.name = name;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 4 (the item) is accepted; any other id returns false, so the caller knows the
        // variable does not belong to this layout.
        switch (variableId) {
            case 4:
                setItem((ItemDetail) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 carries an ItemActionBinding and local field 1 a ContentRowBaseBinding.
        // Only fieldId 0 marks a bit (1 or 2), and that bit lies outside mask 40, so such a change
        // re-executes the includes but leaves this layout's own views as they are.
        switch (localFieldId) {
            case 0:
                return onChangeBuyerGuaranteeVariantMercari((ItemActionBinding) object, fieldId);
            case 1:
                return onChangeBuyerGuaranteeVariantB((ContentRowBaseBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBuyerGuaranteeVariantMercari(ItemActionBinding buyerGuaranteeVariantMercari, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags = this.mDirtyFlags | 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBuyerGuaranteeVariantB(ContentRowBaseBinding buyerGuaranteeVariantB, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags = this.mDirtyFlags | 2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        float fStarRatingScore = 0.0f;
        ItemDetail item = this.item;
        String strDescription = null;
        // 40 = 8 | 32: a new item or a full invalidation.
        long itemDirtyFlags = dirtyFlags & 40L;
        boolean boolLiked;
        String strName;
        int intLikeCount;
        String strUserPhotoUrl;
        String strUserName;
        int intLikeImage;
        int intVerifiedSellerVisibility;
        int intUnVerifiedVisibility;
        if (itemDirtyFlags != 0) {
            // A null item binds empty text, zero likes, not liked and like image 0; the star
            // rating stays 0.0f and the description stays null from their initial values.
            if (item != null) {
                strDescription = item.description;
                intLikeCount = item.likeCount;
                fStarRatingScore = item.starRatingScore;
                strUserName = item.userName;
                boolLiked = item.liked;
                strName = item.name;
                intLikeImage = item.getLikeImage();
                strUserPhotoUrl = item.userPhotoUrl;
            } else {
                strUserPhotoUrl = null;
                strUserName = null;
                strName = null;
                intLikeCount = 0;
                boolLiked = false;
                intLikeImage = 0;
            }
            boolean sellerVerified = ItemDetailIntents.isSellerVerified(item);
            if (itemDirtyFlags != 0) {
                if (sellerVerified) {
                    dirtyFlags = dirtyFlags | 128 | 512;
                } else {
                    dirtyFlags = dirtyFlags | 64 | 256;
                }
            }
            // 0 and 8 are View.VISIBLE and View.GONE. A verified seller shows actionSection's root
            // and hides infoSection's; an unverified seller gets the reverse.
            intVerifiedSellerVisibility = sellerVerified ? 0 : 8;
            intUnVerifiedVisibility = sellerVerified ? 8 : 0;
        } else {
            strUserPhotoUrl = null;
            strUserName = null;
            strName = null;
            intUnVerifiedVisibility = 0;
            intVerifiedSellerVisibility = 0;
            intLikeImage = 0;
            intLikeCount = 0;
            boolLiked = false;
        }
        if ((dirtyFlags & 40L) != 0) {
            this.infoSection.getRoot().setVisibility(intUnVerifiedVisibility);
            this.actionSection.getRoot().setVisibility(intVerifiedSellerVisibility);
            ItemDetailFragment2B.setImage(this.photoView, strUserPhotoUrl);
            // The like adapters get the previous values as well as the new ones; on the first
            // bind, the previous values are the field defaults 0, false and 0.
            ItemDetailFragment2B.setCountText(this.priceSwitcher, this.oldLikeCount, this.oldLiked, intLikeCount, boolLiked);
            ItemDetailFragment2B.setLikeIcon(this.shareButton, this.oldLikeImage, intLikeImage);
            TextViewBindingAdapter.setText(this.conditionText, strName);
            TextViewBindingAdapter.setText(this.likesText, strUserName);
            ItemDetailFragment2B.applyLayoutScale(this.sellerLayout, fStarRatingScore);
            TextViewBindingAdapter.setText(this.sellerText, strDescription);
        }
        // Old values are saved only after the adapters have run. For example, binding likeCount 5
        // with liked true passes old 0/false and new 5/true, then stores 5/true for the next bind.
        if ((dirtyFlags & 40L) != 0) {
            this.oldLikeCount = intLikeCount;
            this.oldLiked = boolLiked;
            this.oldLikeImage = intLikeImage;
        }
        // Both includes are executed on every pass, even when none of this layout's bits were set.
        executeBindingsOn(this.infoSection);
        executeBindingsOn(this.actionSection);
    }
}
