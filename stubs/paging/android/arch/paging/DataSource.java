// Stand-in for Paging 1.x (android.arch.paging.DataSource), which no registry here serves.
// A source of pages for a PagedList. Each subclass family keeps its own place in the data, so a
// PagedList only asks for "the first page" and then "the next page".
package android.arch.paging;

import android.arch.core.util.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DataSource<Key, Value> {

    public interface InvalidatedCallback {
        void onInvalidated();
    }

    /** Builds a new DataSource each time the data it reads has changed. */
    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();

        public <ToValue> Factory<Key, ToValue> map(final Function<Value, ToValue> function) {
            final Factory<Key, Value> source = this;
            return new Factory<Key, ToValue>() {
                @Override
                public DataSource<Key, ToValue> create() {
                    return source.create().map(function);
                }
            };
        }
    }

    /** Receives one loaded page; more is false once the source has nothing after it. */
    interface PageSink<V> {
        void onPage(List<V> items, boolean more);
    }

    private final AtomicBoolean invalid = new AtomicBoolean(false);
    private final CopyOnWriteArrayList<InvalidatedCallback> callbacks = new CopyOnWriteArrayList<>();

    DataSource() {
    }

    abstract void loadFirst(int loadSize, boolean placeholders, PageSink<Value> sink);

    abstract void loadNext(int loadSize, PageSink<Value> sink);

    public <ToValue> DataSource<Key, ToValue> map(Function<Value, ToValue> function) {
        return new Mapped<>(this, function);
    }

    public void addInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
        callbacks.add(onInvalidatedCallback);
    }

    public void removeInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
        callbacks.remove(onInvalidatedCallback);
    }

    public void invalidate() {
        if (invalid.compareAndSet(false, true)) {
            for (InvalidatedCallback callback : callbacks) {
                callback.onInvalidated();
            }
        }
    }

    public boolean isInvalid() {
        return invalid.get();
    }

    /** Hands loads on to another source and converts each item it returns. */
    private static final class Mapped<K, A, B> extends DataSource<K, B> {
        private final DataSource<K, A> source;
        private final Function<A, B> function;

        Mapped(DataSource<K, A> source, Function<A, B> function) {
            this.source = source;
            this.function = function;
        }

        private PageSink<A> convert(final PageSink<B> sink) {
            return (items, more) -> {
                List<B> out = new ArrayList<>(items.size());
                for (A item : items) {
                    out.add(function.apply(item));
                }
                sink.onPage(out, more);
            };
        }

        @Override
        void loadFirst(int loadSize, boolean placeholders, PageSink<B> sink) {
            source.loadFirst(loadSize, placeholders, convert(sink));
        }

        @Override
        void loadNext(int loadSize, PageSink<B> sink) {
            source.loadNext(loadSize, convert(sink));
        }

        @Override
        public void addInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
            source.addInvalidatedCallback(onInvalidatedCallback);
        }

        @Override
        public void removeInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
            source.removeInvalidatedCallback(onInvalidatedCallback);
        }

        @Override
        public void invalidate() {
            source.invalidate();
        }

        @Override
        public boolean isInvalid() {
            return source.isInvalid();
        }
    }
}
