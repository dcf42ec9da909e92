// Stand-in for Paging 1.x (android.arch.paging.LivePagedListBuilder), which no registry here
// serves. Gives a LiveData that builds a PagedList from a fresh DataSource on the fetch executor
// while observed, and builds a new one whenever that DataSource is invalidated.
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;

import java.util.concurrent.Executor;

public final class LivePagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;
    private PagedList.BoundaryCallback<Value> boundaryCallback;
    private Executor fetchExecutor = ArchTaskExecutor.getIOThreadExecutor();

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        this(dataSourceFactory, new PagedList.Config.Builder().setPageSize(pageSize).build());
    }

    public LivePagedListBuilder<Key, Value> setBoundaryCallback(PagedList.BoundaryCallback<Value> boundaryCallback) {
        this.boundaryCallback = boundaryCallback;
        return this;
    }

    public LivePagedListBuilder<Key, Value> setFetchExecutor(Executor fetchExecutor) {
        this.fetchExecutor = fetchExecutor;
        return this;
    }

    public LiveData<PagedList<Value>> build() {
        final Executor fetch = fetchExecutor;
        return new ComputableLiveData<PagedList<Value>>(fetch) {
            private DataSource<Key, Value> dataSource;
            private final DataSource.InvalidatedCallback onInvalidated = this::invalidate;

            @Override
            protected PagedList<Value> compute() {
                if (dataSource != null) {
                    dataSource.removeInvalidatedCallback(onInvalidated);
                }
                // Each rebuilt list starts from the beginning of the data; the real builder passes
                // the previous list's last key as the initial key and builds again while the new
                // list comes back detached.
                dataSource = dataSourceFactory.create();
                dataSource.addInvalidatedCallback(onInvalidated);
                return new PagedList.Builder<>(dataSource, config)
                        .setFetchExecutor(fetch)
                        .setBoundaryCallback(boundaryCallback)
                        .build();
            }
        }.getLiveData();
    }
}
