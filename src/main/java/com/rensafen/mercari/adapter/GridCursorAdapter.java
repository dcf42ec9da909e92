/*
 * Lays cursor items out as a grid inside a list, with each list row holding up to `columns` items
 * side by side. swapCursor sets the row count, and getView maps a row to its first cursor
 * position. bindView then walks the cursor forward across the row, creating or reusing one child
 * view per column and passing each to the subclass's bindItemView. Item width is computed once
 * from the screen width and spacing. An optional BannerPanel is bound per row, and a header can
 * show above the first row.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensafen.mercari.sizefilter.BannerPanel;
import com.rensafen.mercari.util.DisplayUtils;

import uk.mercariapp.mercari.R;

public abstract class GridCursorAdapter extends BaseCursorAdapter {
    /**
     * Width in pixels of each grid cell; subclasses read it through getItemWidth to make their
     * thumbnails square.
     */
    int itemWidth;
    int itemHeight;
    int spacing;
    int bannerSpacing;
    /**
     * Number of list rows, kept in step with the cursor by swapCursor; it stays 0 until a cursor
     * is swapped in.
     */
    int rowCount;
    int columns;
    boolean showHeader;
    BannerPanel bannerListener;

    public GridCursorAdapter(Context context, Cursor cursor, int layoutId,
            boolean autoRequery, int numColumns) {
        super(context, cursor, layoutId, autoRequery);
        columns = numColumns;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.default_grid_spacing);
        bannerSpacing = context.getResources().getDimensionPixelSize(R.dimen.banner_grid_spacing);
        // Takes one spacing off both sides of every column plus two more spacings from the screen
        // width. For example, a 1080 px screen with spacing 8 and 2 columns gives 1080 - (32 + 16)
        // = 1032, so itemWidth is 516.
        int gridWidth = DisplayUtils.getScreenWidth(context) - (spacing * numColumns * 2 + spacing * 2);
        itemWidth = gridWidth / numColumns;
        itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    // Each row shows several cursor items, so a row maps to its first cursor position.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 3 columns, row 2 asks the base adapter for cursor position 6, so bindView starts at
        // the seventh item.
        return super.getView(position * columns, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Every row starts from row_grid_base, which bindView expects to contain banner_layout,
        // main_header and content_layout.
        View item = View.inflate(context, R.layout.row_grid_base, null);
        return item;
    }

    public View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the item's layout params come from the ones bindView
        // passes to addView.
        return inflater.inflate(layoutId, null);
    }

    abstract protected void bindItemView(View view, Context context, Cursor cursor);

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // This is the row's first item, because getView offset the position by row times columns.
        int position = cursor.getPosition();
        int row = position / columns;

        ViewGroup bannerLayout = view.findViewById(R.id.banner_layout);
        // With a banner listener, the banner area gets vertical padding widened by bannerSpacing
        // and is bound for this row; without one, the area is hidden.
        if (bannerListener != null) {
            bannerLayout.setPadding(spacing, spacing + bannerSpacing, spacing, spacing + bannerSpacing);
            bannerListener.bind(bannerLayout, row);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        View header = view.findViewById(R.id.main_header);
        // The header shows only on row 0, and only after setShowHeader(true).
        if (row == 0 && showHeader) {
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        boolean endOfCursor = false;
        ViewGroup mainLayout = view.findViewById(R.id.content_layout);

        // Binds one item per column while advancing the cursor. For example, 7 items in 3 columns
        // leave the last row with only item 6; after it, moveToNext fails, and the children for
        // columns 1 and 2 are removed.
        for (int i = 0; i < columns; i++) {
            View itemView = mainLayout.getChildAt(i);
            if (!endOfCursor) {
                // A recycled row may already hold a child for this column; a new one is made only
                // when none exists, with a margin of spacing on all sides.
                if (itemView == null) {
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    ((LinearLayout.LayoutParams)params).setMargins(spacing, spacing, spacing, spacing);
                    itemView = createItemView(context, cursor, mainLayout);
                    mainLayout.addView(itemView, params);
                }
                // The position is captured now because the loop moves the cursor on; the click
                // handler moves back to it before reporting the selection.
                final int pos = cursor.getPosition();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cursor.moveToPosition(pos);
                        onItemSelected(v, cursor);
                    }
                });
                // Returns true here; a subclass can override isChildEnabled to disable every item
                // view.
                itemView.setEnabled(isChildEnabled());
                bindItemView(itemView, context, cursor);

                endOfCursor = !cursor.moveToNext();
            } else {
                if (itemView != null) {
                    // Removes this child and all later ones left over from a fuller recycled row;
                    // later columns then find no child and do nothing.
                    mainLayout.removeViews(i, mainLayout.getChildCount() - i);
                }
            }
        }
    }

    public boolean isChildEnabled() {
        return true;
    }

    /**
     * Empty by default; it is called with the cursor already moved to the tapped item.
     */
    public void onItemSelected(View view, Cursor cursor) {}

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // Rounds up so a partial last row counts, e.g. 7 items in 3 columns give 3 rows; a
            // null cursor gives 0.
            rowCount = (int) Math.ceil((double)cursor.getCount() / columns);
        } else {
            rowCount = 0;
        }
        return super.swapCursor(cursor);
    }

    public void setBannerListener(BannerPanel bannerListener) {
        this.bannerListener = bannerListener;
    }

    public BannerPanel getBannerListener() {
        return bannerListener;
    }

    /**
     * Does nothing when no banner listener is set.
     */
    public void refreshBanner() {
        if (bannerListener != null) {
            bannerListener.refresh();
        }
    }

    public void setShowHeader(boolean show) {
        showHeader = show;
    }
}
