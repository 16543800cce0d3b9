/* Stand-in for the DragListView library (not served here): the adapter base class, written from
 * this app's callers only. Holds the item list, gives stable ids from getUniqueItemId, and hooks
 * each row's grab view up to the owning DragListView so that dragging the handle moves the row. */
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItemList = new ArrayList<>();

    /** Set by DragListView.setAdapter; receives the touches on the rows' grab views. */
    DragListView mDragListView;

    public DragItemAdapter() {
        setHasStableIds(true);
    }

    public List<T> getItemList() {
        return mItemList;
    }

    /** Keeps a mutable copy of the given list. */
    public void setItemList(List<T> itemList) {
        mItemList = itemList == null ? new ArrayList<T>() : new ArrayList<T>(itemList);
        notifyDataSetChanged();
    }

    public void addItem(int pos, T item) {
        mItemList.add(pos, item);
        notifyItemInserted(pos);
    }

    public T removeItem(int pos) {
        if (pos < 0 || pos >= mItemList.size()) {
            return null;
        }
        T item = mItemList.remove(pos);
        notifyItemRemoved(pos);
        return item;
    }

    public void changeItemPosition(int fromPos, int toPos) {
        if (fromPos == toPos || fromPos < 0 || toPos < 0
                || fromPos >= mItemList.size() || toPos >= mItemList.size()) {
            return;
        }
        mItemList.add(toPos, mItemList.remove(fromPos));
        notifyItemMoved(fromPos, toPos);
    }

    public abstract long getUniqueItemId(int position);

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.mItemId = getUniqueItemId(position);
        if (holder.mGrabView != null) {
            holder.mGrabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mDragListView != null && mDragListView.onGrabViewTouch(holder, event);
                }
            });
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public View mGrabView;
        public long mItemId = RecyclerView.NO_ID;

        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            mGrabView = itemView.findViewById(handleResId);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(v);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClicked(v);
                }
            });
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
