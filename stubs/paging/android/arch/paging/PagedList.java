// Stand-in for Paging 1.x (android.arch.paging.PagedList), which no registry here serves.
// A list that fills itself page by page from a DataSource: reading near its end (loadAround)
// loads the next page on the fetch executor; pages are appended on the main thread and reported
// to the registered callbacks (the adapter) and to the BoundaryCallback.
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class PagedList<T> extends AbstractList<T> {

    public static class Config {
        public final int pageSize;
        public final int prefetchDistance;
        public final boolean enablePlaceholders;
        public final int initialLoadSizeHint;

        Config(int pageSize, int prefetchDistance, boolean enablePlaceholders, int initialLoadSizeHint) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.enablePlaceholders = enablePlaceholders;
            this.initialLoadSizeHint = initialLoadSizeHint;
        }

        public static final class Builder {
            private int pageSize = -1;
            private int prefetchDistance = -1;
            private int initialLoadSizeHint = -1;
            private boolean enablePlaceholders = true;

            public Builder setPageSize(int pageSize) {
                if (pageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                this.pageSize = pageSize;
                return this;
            }

            public Builder setPrefetchDistance(int prefetchDistance) {
                this.prefetchDistance = prefetchDistance;
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                this.enablePlaceholders = enablePlaceholders;
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                this.initialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            public Config build() {
                if (pageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                // Unlike the real Config.Builder, which throws when placeholders are off and the
                // prefetch distance is 0, this accepts that setting; loadAround still treats the
                // distance as at least 1.
                int prefetch = prefetchDistance < 0 ? pageSize : prefetchDistance;
                int initial = initialLoadSizeHint < 0 ? pageSize * 3 : initialLoadSizeHint;
                return new Config(pageSize, prefetch, enablePlaceholders, initial);
            }
        }
    }

    /** Told when the list has no items, or when its first or last item has been loaded. */
    public abstract static class BoundaryCallback<T> {
        public void onZeroItemsLoaded() {
        }

        public void onItemAtFrontLoaded(T itemAtFront) {
        }

        public void onItemAtEndLoaded(T itemAtEnd) {
        }
    }

    /** Told about changes to the list; the adapter forwards them to its RecyclerView. */
    public abstract static class Callback {
        public abstract void onChanged(int position, int count);

        public abstract void onInserted(int position, int count);

        public abstract void onRemoved(int position, int count);
    }

    public static final class Builder<Key, Value> {
        private final DataSource<Key, Value> dataSource;
        private final Config config;
        private Executor fetchExecutor;
        private BoundaryCallback<Value> boundaryCallback;

        public Builder(DataSource<Key, Value> dataSource, Config config) {
            this.dataSource = dataSource;
            this.config = config;
        }

        public Builder<Key, Value> setFetchExecutor(Executor fetchExecutor) {
            this.fetchExecutor = fetchExecutor;
            return this;
        }

        public Builder<Key, Value> setBoundaryCallback(BoundaryCallback<Value> boundaryCallback) {
            this.boundaryCallback = boundaryCallback;
            return this;
        }

        public PagedList<Value> build() {
            Executor main = ArchTaskExecutor.getMainThreadExecutor();
            // The main-thread executor is always used, and an unset fetch executor falls back to
            // the IO executor; the real PagedList.Builder throws when either executor is missing.
            Executor fetch = fetchExecutor != null ? fetchExecutor : ArchTaskExecutor.getIOThreadExecutor();
            PagedList<Value> list = new PagedList<>(dataSource, config, main, fetch, boundaryCallback);
            list.start();
            return list;
        }
    }

    private final DataSource<?, T> dataSource;
    private final Config config;
    private final Executor mainExecutor;
    private final Executor fetchExecutor;
    private final BoundaryCallback<T> boundaryCallback;
    private final ArrayList<T> items = new ArrayList<>();
    private final List<WeakReference<Callback>> callbacks = new ArrayList<>();
    private volatile boolean loading;
    private volatile boolean more = true;
    private volatile boolean detached;
    private Thread buildingThread;

    PagedList(DataSource<?, T> dataSource, Config config, Executor mainExecutor, Executor fetchExecutor,
              BoundaryCallback<T> boundaryCallback) {
        this.dataSource = dataSource;
        this.config = config;
        this.mainExecutor = mainExecutor;
        this.fetchExecutor = fetchExecutor;
        this.boundaryCallback = boundaryCallback;
    }

    private void start() {
        loading = true;
        buildingThread = Thread.currentThread();
        dataSource.loadFirst(config.initialLoadSizeHint,
                config.enablePlaceholders, (page, hasMore) -> onPage(page, hasMore, true));
        buildingThread = null;
    }

    /** A page answered while build() runs goes straight in; a later one is added on the main thread. */
    private void onPage(List<T> page, boolean hasMore, boolean first) {
        if (Thread.currentThread() == buildingThread) {
            items.addAll(page);
            more = hasMore && !page.isEmpty();
            loading = false;
            mainExecutor.execute(() -> notifyBoundary(true));
        } else {
            final List<T> copy = new ArrayList<>(page);
            mainExecutor.execute(() -> append(copy, hasMore, first));
        }
    }

    private void append(List<T> page, boolean hasMore, boolean first) {
        if (detached) {
            return;
        }
        int start = items.size();
        items.addAll(page);
        more = hasMore && !page.isEmpty();
        loading = false;
        if (!page.isEmpty()) {
            for (Callback callback : liveCallbacks()) {
                callback.onInserted(start, page.size());
            }
        }
        notifyBoundary(first);
    }

    /**
     * Front and end callbacks fire as soon as a page is added; the real PagedList holds them back
     * until an index within the prefetch distance of that edge has been read.
     */
    private void notifyBoundary(boolean first) {
        if (boundaryCallback == null) {
            return;
        }
        if (items.isEmpty()) {
            if (first) {
                boundaryCallback.onZeroItemsLoaded();
            }
            return;
        }
        if (first) {
            boundaryCallback.onItemAtFrontLoaded(items.get(0));
        }
        if (!more) {
            boundaryCallback.onItemAtEndLoaded(items.get(items.size() - 1));
        }
    }

    private List<Callback> liveCallbacks() {
        List<Callback> out = new ArrayList<>();
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Callback callback = callbacks.get(i).get();
            if (callback == null) {
                callbacks.remove(i);
            } else {
                out.add(0, callback);
            }
        }
        return out;
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        // Counts loaded items only; the real PagedList with placeholders enabled and a known total
        // counts every row, and get returns null for the unloaded ones.
        return items.size();
    }

    /** Asks for the next page once index comes within the prefetch distance of the end. */
    public void loadAround(int index) {
        if (loading || !more || detached || dataSource.isInvalid()) {
            return;
        }
        if (index >= items.size() - Math.max(1, config.prefetchDistance)) {
            loading = true;
            fetchExecutor.execute(() -> {
                if (dataSource.isInvalid()) {
                    detached = true;
                    return;
                }
                dataSource.loadNext(config.pageSize, (page, hasMore) -> onPage(page, hasMore, false));
            });
        }
    }

    public void addWeakCallback(List<T> previousSnapshot, Callback callback) {
        if (previousSnapshot != null && previousSnapshot != this && previousSnapshot.size() < items.size()) {
            callback.onInserted(previousSnapshot.size(), items.size() - previousSnapshot.size());
        }
        callbacks.add(new WeakReference<>(callback));
    }

    public void removeWeakCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Callback current = callbacks.get(i).get();
            if (current == null || current == callback) {
                callbacks.remove(i);
            }
        }
    }

    public List<T> snapshot() {
        // A plain mutable ArrayList copy, whereas the real snapshot() gives an immutable list.
        return new ArrayList<>(items);
    }
}
