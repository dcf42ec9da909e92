// Stand-in for Paging 1.x (android.arch.paging.PagedListAdapter), which no registry here serves.
// A RecyclerView adapter over the current PagedList: binding a row reads it through getItem,
// which asks the list for more near its end; pages the list adds are passed on as insertions,
// and a new list replaces the old one with the differences DiffUtil finds.
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private PagedList<T> currentList;

    private final PagedList.Callback listCallback = new PagedList.Callback() {
        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }
    };

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    public void submitList(PagedList<T> pagedList) {
        if (pagedList == currentList) {
            return;
        }
        PagedList<T> previous = currentList;
        if (previous != null) {
            previous.removeWeakCallback(listCallback);
        }
        currentList = pagedList;
        if (pagedList == null) {
            if (previous != null && previous.size() > 0) {
                notifyItemRangeRemoved(0, previous.size());
            }
        } else if (previous == null) {
            if (pagedList.size() > 0) {
                notifyItemRangeInserted(0, pagedList.size());
            }
            pagedList.addWeakCallback(null, listCallback);
        } else {
            final List<T> oldItems = previous.snapshot();
            final List<T> newItems = pagedList.snapshot();
            // The diff runs synchronously on the calling thread and is applied at once; the real
            // adapter computes it on a background executor, applies it later on the main thread
            // and drops it if a newer list was submitted meanwhile.
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldItems.size();
                }

                @Override
                public int getNewListSize() {
                    return newItems.size();
                }

                @Override
                public boolean areItemsTheSame(int oldPosition, int newPosition) {
                    T a = oldItems.get(oldPosition);
                    T b = newItems.get(newPosition);
                    return a == b || (a != null && b != null && diffCallback.areItemsTheSame(a, b));
                }

                @Override
                public boolean areContentsTheSame(int oldPosition, int newPosition) {
                    T a = oldItems.get(oldPosition);
                    T b = newItems.get(newPosition);
                    return a == b || (a != null && b != null && diffCallback.areContentsTheSame(a, b));
                }
            }).dispatchUpdatesTo(this);
            pagedList.addWeakCallback(newItems, listCallback);
        }
        // Called right after the swap, whereas the real adapter calls this once the diff has been
        // applied.
        onCurrentListChanged(pagedList);
    }

    public PagedList<T> getCurrentList() {
        return currentList;
    }

    protected T getItem(int position) {
        if (currentList == null) {
            throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
        }
        currentList.loadAround(position);
        return currentList.get(position);
    }

    @Override
    public int getItemCount() {
        return currentList == null ? 0 : currentList.size();
    }

    public void onCurrentListChanged(PagedList<T> currentList) {
    }
}
