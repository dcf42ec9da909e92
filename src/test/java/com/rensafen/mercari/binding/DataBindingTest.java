/*
 * Robolectric tests of the data-binding layer. Inflating a layout through DataBindingUtil must
 * give its generated binding class, whose view fields are the inflated views themselves, and a
 * variable set on a binding must reach its view once the pending bindings run.
 */
package com.rensafen.mercari.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.mercariapp.mercari.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingTest {

    /**
     * Both tests inflate with no parent, so each binding's root is the layout's own top view.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void inflatesMappedLayoutIntoItsBinding() {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_explore_category, null, false);

        // Besides the class, each field is compared by identity with findViewById, so every field
        // must hold the very view in the tree.
        assertTrue(binding instanceof CategoryItemBindingImpl);
        CategoryItemBinding row = (CategoryItemBinding) binding;
        assertSame(row.getRoot(), row.rootLayout);
        assertSame(row.getRoot().findViewById(R.id.category_image), row.categoryImage);
        assertSame(row.getRoot().findViewById(R.id.category_name), row.categoryName);
        // getBinding on the root must return the same binding object that inflate returned.
        assertSame(row, DataBindingUtil.getBinding(row.getRoot()));
    }

    @Test
    public void setVariableShowsTheValueAfterPendingBindings() {
        TextBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_search_header, null, false);
        // The header is taken as the first child of the root, so the layout must keep its TextView
        // first.
        TextView header = (TextView) ((ViewGroup) binding.getRoot()).getChildAt(0);

        // setVariable returns true only when the binding accepts the variable id 32.
        assertTrue(binding.setVariable(32, "Recent searches"));
        // executePendingBindings applies the change at once, so the text can be read straight
        // after.
        binding.executePendingBindings();

        assertEquals("Recent searches", header.getText().toString());
    }
}
