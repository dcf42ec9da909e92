/*
 * Shows a popup inflated into this layout with a white triangle arrow, starting hidden; the caller
 * makes it visible, and a tap on the popup button or anywhere on the popup hides it again.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.DisplayUtils;

import uk.mercariapp.mercari.R;

public class FirstFollowView extends RelativeLayout implements View.OnClickListener {

    /**
     * Arrow size in pixels, computed once when the class loads; the 24 by 12 dp triangle is drawn
     * by BitmapUtils rather than taken from a resource.
     */
    private static final int arrowWidth = DisplayUtils.dpToPx(24);
    private static final int arrowHeight = DisplayUtils.dpToPx(12);
    private Context context;

    public FirstFollowView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FirstFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_first_follow, this);
        ImageView arrowImageView = (ImageView) view.findViewById(R.id.follow_popup_arrow);
        arrowImageView.setImageBitmap(BitmapUtils.createTriangle(arrowWidth, arrowHeight, Color.WHITE));
        view.findViewById(R.id.follow_popup_button).setOnClickListener(this);
        // Inflating with this as root returns this view, so this listener makes a tap anywhere on
        // the popup hide it.
        view.setOnClickListener(this);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
    }

}
