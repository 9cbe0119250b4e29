// Stand-in for BaseRecyclerViewAdapterHelper BaseQuickAdapter, written from this app's calls.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelio.assistant.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each bound by convert() into a row inflated from
 * one layout. Rows are, in order: the header views (one block), the items, the footer views (one
 * block) and, while load-more is on, a load-more row; when that row comes into view the
 * listener is asked for the next page once, until loadMoreComplete() re-arms it, loadMoreFail()
 * lets a tap on the row ask again or loadMoreEnd() shows that there is no more.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Called when the list has been scrolled to its end and the next page is wanted. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_HEADER = 0x111;
    private static final int TYPE_FOOTER = 0x222;
    private static final int TYPE_LOAD_MORE = 0x333;

    private static final int LOAD_MORE_IDLE = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_END = 2;
    private static final int LOAD_MORE_FAIL = 3;

    private final int layoutResId;
    private List<T> data;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadMoreStatus = LOAD_MORE_IDLE;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** The item at position in the data list, or null outside it. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Shows this list instead of the current one and turns load-more back on. */
    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        loadMoreStatus = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    /** Appends a page of items. */
    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = newBlock(header);
        }
        addToBlock(headerLayout, header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newBlock(footer);
        }
        addToBlock(footerLayout, footer);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterView() {
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadMoreStatus = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    /** The requested page has arrived: the next time the end comes into view, ask again. */
    public void loadMoreComplete() {
        if (loadMoreListener == null) return;
        loadMoreStatus = LOAD_MORE_IDLE;
        if (hasLoadMoreRow()) notifyItemChanged(getItemCount() - 1);
    }

    /** There are no more pages: the load-more row says so and asks no more. */
    public void loadMoreEnd() {
        if (loadMoreListener == null) return;
        loadMoreStatus = LOAD_MORE_END;
        if (hasLoadMoreRow()) notifyItemChanged(getItemCount() - 1);
    }

    /** The requested page did not come: the row says so, and a tap on it asks again. */
    public void loadMoreFail() {
        if (loadMoreListener == null) return;
        loadMoreStatus = LOAD_MORE_FAIL;
        if (hasLoadMoreRow()) notifyItemChanged(getItemCount() - 1);
    }

    private boolean hasLoadMoreRow() {
        return loadMoreListener != null && !data.isEmpty();
    }

    private int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterLayoutCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) return TYPE_HEADER;
        int index = position - headers;
        if (index < data.size()) return 0;
        index -= data.size();
        if (index < getFooterLayoutCount()) return TYPE_FOOTER;
        return TYPE_LOAD_MORE;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return createHolder(detach(headerLayout));
            case TYPE_FOOTER:
                return createHolder(detach(footerLayout));
            case TYPE_LOAD_MORE:
                return createHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.libs_quick_load_more, parent, false));
            default:
                return createHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
            case TYPE_FOOTER:
                break;
            case TYPE_LOAD_MORE:
                bindLoadMore(holder);
                break;
            default:
                convert(holder, data.get(position - getHeaderLayoutCount()));
                break;
        }
    }

    private void bindLoadMore(final K holder) {
        TextView text = holder.getView(R.id.libs_load_more_text);
        text.setText(loadMoreStatus == LOAD_MORE_END ? R.string.libs_load_end
                : loadMoreStatus == LOAD_MORE_FAIL ? R.string.libs_load_fail : R.string.libs_loading);
        holder.itemView.setOnClickListener(loadMoreStatus != LOAD_MORE_FAIL ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreStatus = LOAD_MORE_IDLE;
                bindLoadMore(holder);
            }
        });
        if (loadMoreStatus != LOAD_MORE_IDLE) return;
        loadMoreStatus = LOAD_MORE_LOADING;
        // Asked after the layout pass that showed the row, never from inside it.
        View host = recyclerView != null ? recyclerView : holder.itemView;
        host.post(new Runnable() {
            @Override
            public void run() {
                if (loadMoreListener != null) loadMoreListener.onLoadMoreRequested();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    private static View detach(View block) {
        if (block.getParent() instanceof ViewGroup) {
            ((ViewGroup) block.getParent()).removeView(block);
        }
        return block;
    }

    private static LinearLayout newBlock(View first) {
        LinearLayout block = new LinearLayout(first.getContext());
        block.setOrientation(LinearLayout.VERTICAL);
        block.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return block;
    }

    private static void addToBlock(LinearLayout block, View view) {
        detach(view);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        block.addView(view, lp != null ? new LinearLayout.LayoutParams(lp.width, lp.height)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
