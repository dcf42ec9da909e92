/*
 * LinearLayout that, while being constructed, injects its RootCategoryProvider, inflates
 * view_root_category and fills root_list as a vertical grid of root categories with column_num
 * columns and uniform spacing. It then derives a per-item image margin from the screen width and
 * hands it to the adapter.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.DisplayUtils;

import java.util.List;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

public class RootCategoryView extends LinearLayout {
    @Inject
    RootCategoryProvider presenter;

    private RecyclerView list;

    public RootCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public void setup() {
        Context context = getContext();
        // Injection has to come first because presenter is read a few steps below.
        ThisApplication.from(context).getAppComponent().inject(this);
        // inflate layout
        View view = inflate(context, R.layout.view_root_category, this);

        // set columnNum
        int columnNum = getResources().getInteger(R.integer.column_num);

        // create adapter
        List<RootCategory> list = presenter.getCategories();
        RootCategoryAdapter adapter = new RootCategoryAdapter(list);
        this.list = (RecyclerView) view.findViewById(R.id.root_list);
        this.list.setAdapter(adapter);

        // set layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnNum, LinearLayoutManager.VERTICAL, false);
        this.list.setLayoutManager(layoutManager);

        // add space decoration
        this.list.addItemDecoration(
                new RootCategorySpacingDecoration(getResources().getDimensionPixelSize(R.dimen.root_category_space)));

        // calculate imageSize
        int totalVertical = context.getResources().getDimensionPixelSize(R.dimen.root_category_space) * 2;
        // totalVertical is twice root_category_space, the gap between two cells. The screen width
        // minus (columns + 1) such gaps is split per column, and the fixed image size is
        // subtracted, leaving spare pixels for the margin. Example: width 1080, space 8, 3 columns
        // and image 200 give 1080 − 16×4 = 1016, then 1016 / 3 = 338 by integer division, then 338
        // − 200 = 138.
        int space = DisplayUtils.getScreenWidth(context) - totalVertical * (columnNum + 1);
        int imageSize = space / columnNum
                - context.getResources().getDimensionPixelSize(R.dimen.root_category_image_size);
        // Clamps narrow screens where the image does not fit, so setMargins never receives a
        // negative margin.
        if (imageSize < 0) {
            imageSize = 0;
        }
        // Set after setAdapter; only holders the adapter creates from here on get this margin.
        adapter.setImageSize(imageSize);
    }


}
