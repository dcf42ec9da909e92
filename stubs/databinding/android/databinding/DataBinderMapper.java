// Stands in for android.databinding.DataBinderMapper, which the data-binding compiler generates per
// app and library 1.3.1 does not ship. DataBindingUtil 1.3.1 creates it with `new DataBinderMapper()`;
// that instance hands each call on to the app's mapper, com.rensafen.mercari.DataBinderMapperImpl,
// and to the mappers it lists in collectDependencies(). The app's mapper and those it lists extend
// this class and override the look-ups.
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataBinderMapper {
    // The app's minSdkVersion; ViewDataBinding reads it to choose how views are tagged.
    public static final int TARGET_MIN_SDK = 21;

    private List<DataBinderMapper> mappers;

    // Made on first use, since the app's mapper is itself a DataBinderMapper.
    private synchronized List<DataBinderMapper> mappers() {
        if (mappers == null) {
            List<DataBinderMapper> list = new ArrayList<>();
            if (getClass() == DataBinderMapper.class) {
                add(list, new com.rensafen.mercari.DataBinderMapperImpl());
            }
            mappers = list;
        }
        return mappers;
    }

    private static void add(List<DataBinderMapper> list, DataBinderMapper mapper) {
        for (DataBinderMapper known : list) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        list.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            add(list, dependency);
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers()) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    // The app has no BR class: its bindings name properties by number only.
    public String convertBrIdToString(int id) {
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
