/*
 * Compound badge that inflates its own layout into itself and switches between an active and an
 * inactive look. XML attributes supply an optional text, the starting state and the two badge
 * drawables; without attributes both drawables are 0 and the state is off. Every state change goes
 * through updateBadge, which toggles the tick and swaps the badge image.
 */
package com.rensafen.mercari.ui.compoundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.ViewIds;

import uk.mercariapp.mercari.R;

public class VerificationBadgeView extends ConstraintLayout {

    /**
     * Own copy of the enabled state; isEnabled and setEnabled use it and do not call the View
     * versions, so View's enabled flag stays unchanged.
     */
    private boolean enabled;

    private ImageView badgeImage;
    private ImageView badgeTick;
    private TextView badgeText;

    /**
     * Drawable resource ids; 0 means none, and updateBadge then keeps whatever image is already
     * shown.
     */
    private int activeBadgeRes;
    private int inactiveBadgeRes;


    public VerificationBadgeView(Context context) {
        super(context);
        readAttributes(null);
    }

    public VerificationBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public VerificationBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateBadge();
    }

    private void readAttributes(AttributeSet attrs) {
        String mText = null;
        if (attrs != null) {
            // Indices are positions in the styleable array: 0 text, 1 inactive drawable, 2 active
            // drawable, 3 enabled.
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, ViewIds.AppStyleables.VerificationBadgeView);
            mText = styledAttributes.getString(0);
            enabled = styledAttributes.getBoolean(3, false);
            activeBadgeRes = styledAttributes.getResourceId(2, 0);
            inactiveBadgeRes = styledAttributes.getResourceId(1, 0);

            styledAttributes.recycle();
        } else {
            inactiveBadgeRes = 0;
            activeBadgeRes = 0;
            enabled = false;
        }

        // attachToRoot true makes the layout's views children of this view, so the findViewById
        // calls below work and updateBadge can touch them.
        LayoutInflater.from(getContext()).inflate(R.layout.verificationbadgeview, this, true);
        badgeImage = findViewById(R.id.badgeImage);
        badgeText = findViewById(R.id.badgeText);
        badgeTick = findViewById(R.id.badgeTick);

        if (TextUtils.isEmpty(mText)) {
            badgeText.setVisibility(GONE);
        } else {
            badgeText.setVisibility(VISIBLE);
            badgeText.setText(mText);
        }


        updateBadge();
    }


    private void updateBadge() {
        if (enabled) {
            badgeTick.setVisibility(View.VISIBLE);
            if (activeBadgeRes > 0) {
                badgeImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), activeBadgeRes));
            }
        } else {
            // INVISIBLE keeps the tick's space, so the layout does not shift when the state flips.
            badgeTick.setVisibility(View.INVISIBLE);
            if (inactiveBadgeRes > 0) {
                badgeImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), inactiveBadgeRes));
            }
        }
    }
}
