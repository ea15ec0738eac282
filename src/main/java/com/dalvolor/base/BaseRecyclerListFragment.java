/*
 * Drives a one-page vertical list. onResume calls refreshData, which subscribes to observable(0,
 * 20), stores the emitted list and calls notifyDataSetChanged. The adapter reads rows straight
 * from the store, binds each row with convert() through that row's BaseAdapterHelper, and sends
 * taps to onItemClick. notifyDataSetChanged also toggles the empty container, so list changes must
 * go through it to keep the adapter and the empty view in step. The single subscription field is
 * replaced on each refresh and released in onDestroy.
 */
package com.dalvolor.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.widget.RecycleViewDivider;

import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * A list of T in recycler_view, loaded from observable(page, size) into store(); getEmptyView()
 * shows in empty_container while the list is empty.
 */
public abstract class BaseRecyclerListFragment<T> extends BaseFragment {

    /**
     * Subclasses reach the store through store(); after changing it directly they must call
     * notifyDataSetChanged.
     */
    private final BaseRecyclerListStore<T> store = new BaseRecyclerListStore<>();
    private final ListAdapter adapter = new ListAdapter();
    private FrameLayout emptyContainer;
    /**
     * Null until the first refresh; onResume relies on this to load once even when needRefresh()
     * is false.
     */
    private Subscription subscription;

    protected abstract void convert(BaseAdapterHelper helper, T item);

    protected abstract Observable<List<T>> observable(int page, int size);

    protected abstract int dividerColor();

    protected abstract int getListItemLayoutId();

    protected void onItemClick(View view, T item) {
    }

    /** Whether the list reloads each time the fragment resumes; it always loads once. */
    protected boolean needRefresh() {
        return true;
    }

    protected View getEmptyView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler_list;
    }

    protected BaseRecyclerListStore<T> store() {
        return store;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A colour of 0 means no divider. Otherwise a 1-pixel strip is drawn under each row,
        // because HORIZONTAL in RecycleViewDivider means lines under rows.
        if (dividerColor() != 0) {
            recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1, dividerColor()));
        }
        recyclerView.setAdapter(adapter);
        emptyContainer = (FrameLayout) view.findViewById(R.id.empty_container);
        View emptyView = getEmptyView();
        if (emptyView != null) {
            emptyContainer.addView(emptyView);
        }
        // Sets the empty container's visibility from the store before any data arrives, so an
        // empty store shows the empty view at once.
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With needRefresh() false, this loads only on the first resume, when no subscription
        // exists yet.
        if (needRefresh() || subscription == null) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /** Loads the first page; paging is left to observable(). */
    public void refreshData() {
        // Dropping the earlier subscription keeps an older, slower load from overwriting a newer
        // list.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Requests page 0 with size 20. A failed load is only printed, and the store keeps its
        // previous list.
        subscription = observable(0, 20).subscribe(list -> {
            store.setList(list);
            notifyDataSetChanged();
        }, Throwable::printStackTrace);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        if (emptyContainer != null) {
            // emptyContainer is null until initView runs; before that, only the adapter is
            // notified.
            emptyContainer.setVisibility(store.list().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final BaseAdapterHelper helper;

        Holder(View itemView) {
            super(itemView);
            helper = new BaseAdapterHelper(itemView);
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(getListItemLayoutId(), parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The item is captured on each bind, so a recycled row's click listener is replaced
            // with one for its new item.
            T item = store.list().get(position);
            convert(holder.helper, item);
            holder.itemView.setOnClickListener(v -> onItemClick(v, item));
        }

        @Override
        public int getItemCount() {
            return store.list().size();
        }
    }
}
