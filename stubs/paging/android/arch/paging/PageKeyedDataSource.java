// Stand-in for Paging 1.x (android.arch.paging.PageKeyedDataSource), which no registry here
// serves. Pages are chained by keys: each loaded page hands on the key of the page after it.
package android.arch.paging;

import java.util.List;

public abstract class PageKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public static class LoadInitialParams<Key> {
        public final int requestedLoadSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(int requestedLoadSize, boolean placeholdersEnabled) {
            this.requestedLoadSize = requestedLoadSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadParams<Key> {
        public final Key key;
        public final int requestedLoadSize;

        public LoadParams(Key key, int requestedLoadSize) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    public abstract static class LoadInitialCallback<Key, Value> {
        public abstract void onResult(List<Value> data, int position, int totalCount,
                                      Key previousPageKey, Key nextPageKey);

        public abstract void onResult(List<Value> data, Key previousPageKey, Key nextPageKey);
    }

    public abstract static class LoadCallback<Key, Value> {
        public abstract void onResult(List<Value> data, Key adjacentPageKey);
    }

    private volatile Key nextKey;

    public abstract void loadInitial(LoadInitialParams<Key> params,
                                     LoadInitialCallback<Key, Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    @Override
    final void loadFirst(int loadSize, boolean placeholders, final PageSink<Value> sink) {
        loadInitial(new LoadInitialParams<Key>(loadSize, placeholders), new LoadInitialCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, int position, int totalCount, Key previousPageKey, Key nextPageKey) {
                // position and totalCount are dropped here, so no placeholders are counted, unlike
                // the real source with placeholders enabled.
                onResult(data, previousPageKey, nextPageKey);
            }

            @Override
            public void onResult(List<Value> data, Key previousPageKey, Key nextPageKey) {
                // previousPageKey is discarded and loadBefore never runs, so pages are only
                // appended; the real source keeps that key to prepend earlier pages.
                nextKey = nextPageKey;
                sink.onPage(data, nextPageKey != null);
            }
        });
    }

    @Override
    final void loadNext(int loadSize, final PageSink<Value> sink) {
        Key key = nextKey;
        if (key == null) {
            sink.onPage(java.util.Collections.<Value>emptyList(), false);
            return;
        }
        loadAfter(new LoadParams<>(key, loadSize), new LoadCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, Key adjacentPageKey) {
                nextKey = adjacentPageKey;
                sink.onPage(data, adjacentPageKey != null);
            }
        });
    }
}
