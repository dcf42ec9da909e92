// Stand-in for Paging 1.x (android.arch.paging.ItemKeyedDataSource), which no registry here
// serves. The page after a loaded page is asked for by the key of its last item.
package android.arch.paging;

import java.util.List;

public abstract class ItemKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public static class LoadInitialParams<Key> {
        public final Key requestedInitialKey;
        public final int requestedLoadSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(Key requestedInitialKey, int requestedLoadSize, boolean placeholdersEnabled) {
            this.requestedInitialKey = requestedInitialKey;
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

    public abstract static class LoadInitialCallback<Value> extends LoadCallback<Value> {
        public abstract void onResult(List<Value> data, int position, int totalCount);
    }

    public abstract static class LoadCallback<Value> {
        public abstract void onResult(List<Value> data);
    }

    private volatile Value lastItem;

    public abstract void loadInitial(LoadInitialParams<Key> params, LoadInitialCallback<Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract Key getKey(Value item);

    private void take(List<Value> data, PageSink<Value> sink) {
        if (!data.isEmpty()) {
            lastItem = data.get(data.size() - 1);
        }
        sink.onPage(data, !data.isEmpty());
    }

    @Override
    final void loadFirst(int loadSize, boolean placeholders, final PageSink<Value> sink) {
        // The initial key is always null and loadBefore is never called, so a list here only grows
        // at its end; the real ItemKeyedDataSource is given an initial key and prepends pages
        // through loadBefore.
        loadInitial(new LoadInitialParams<Key>(null, loadSize, placeholders), new LoadInitialCallback<Value>() {
            @Override
            public void onResult(List<Value> data, int position, int totalCount) {
                // position and totalCount are dropped, so no placeholders are made.
                take(data, sink);
            }

            @Override
            public void onResult(List<Value> data) {
                take(data, sink);
            }
        });
    }

    @Override
    final void loadNext(int loadSize, final PageSink<Value> sink) {
        Value last = lastItem;
        if (last == null) {
            sink.onPage(java.util.Collections.<Value>emptyList(), false);
            return;
        }
        loadAfter(new LoadParams<>(getKey(last), loadSize), new LoadCallback<Value>() {
            @Override
            public void onResult(List<Value> data) {
                take(data, sink);
            }
        });
    }
}
