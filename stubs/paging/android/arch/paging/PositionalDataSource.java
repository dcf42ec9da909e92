// Stand-in for Paging 1.x (android.arch.paging.PositionalDataSource), which no registry here
// serves; Room's LimitOffsetDataSource extends it. Items are addressed by position in a list of
// known size, loaded in ranges.
package android.arch.paging;

import java.util.List;

public abstract class PositionalDataSource<T> extends DataSource<Integer, T> {

    public static class LoadInitialParams {
        public final int requestedStartPosition;
        public final int requestedLoadSize;
        public final int pageSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(int requestedStartPosition, int requestedLoadSize, int pageSize,
                                 boolean placeholdersEnabled) {
            this.requestedStartPosition = requestedStartPosition;
            this.requestedLoadSize = requestedLoadSize;
            this.pageSize = pageSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadRangeParams {
        public final int startPosition;
        public final int loadSize;

        public LoadRangeParams(int startPosition, int loadSize) {
            this.startPosition = startPosition;
            this.loadSize = loadSize;
        }
    }

    public abstract static class LoadInitialCallback<T> {
        public abstract void onResult(List<T> data, int position, int totalCount);

        public abstract void onResult(List<T> data, int position);
    }

    public abstract static class LoadRangeCallback<T> {
        public abstract void onResult(List<T> data);
    }

    /** Position after the last loaded item, and the total count (-1 while unknown). */
    private volatile int end;
    private volatile int total = -1;

    public abstract void loadInitial(LoadInitialParams params, LoadInitialCallback<T> callback);

    public abstract void loadRange(LoadRangeParams params, LoadRangeCallback<T> callback);

    /** Start of the first load: the requested position, kept inside the list and on a page edge. */
    public static int computeInitialLoadPosition(LoadInitialParams params, int totalCount) {
        int position = params.requestedStartPosition;
        int pageSize = Math.max(1, params.pageSize);
        position = Math.max(0, Math.min(position, totalCount - params.requestedLoadSize));
        return Math.max(0, position / pageSize * pageSize);
    }

    public static int computeInitialLoadSize(LoadInitialParams params, int initialLoadPosition, int totalCount) {
        return Math.max(0, Math.min(totalCount - initialLoadPosition, params.requestedLoadSize));
    }

    @Override
    final void loadFirst(int loadSize, boolean placeholders, final PageSink<T> sink) {
        // Always asks from position 0 and gives the initial load size as pageSize too; the real
        // PagedList passes the configured page size and a start position taken from the initial
        // key.
        loadInitial(new LoadInitialParams(0, loadSize, loadSize, placeholders), new LoadInitialCallback<T>() {
            @Override
            public void onResult(List<T> data, int position, int totalCount) {
                // With placeholders enabled, the real library uses totalCount to show null rows
                // for unloaded positions; here it only marks where loading stops.
                total = totalCount;
                end = position + data.size();
                sink.onPage(data, end < totalCount);
            }

            @Override
            public void onResult(List<T> data, int position) {
                end = position + data.size();
                sink.onPage(data, !data.isEmpty());
            }
        });
    }

    @Override
    final void loadNext(int loadSize, final PageSink<T> sink) {
        final int start = end;
        if (total >= 0 && start >= total) {
            sink.onPage(java.util.Collections.<T>emptyList(), false);
            return;
        }
        loadRange(new LoadRangeParams(start, loadSize), new LoadRangeCallback<T>() {
            @Override
            public void onResult(List<T> data) {
                end = start + data.size();
                sink.onPage(data, !data.isEmpty() && (total < 0 || end < total));
            }
        });
    }
}
