/* Stand-in for the DragListView library (not served here): a FrameLayout whose only child is a
 * RecyclerView, written from this app's callers only. Pressing a row's grab view starts a drag;
 * moving the finger translates the row and, once it passes another row's middle, moves the item in
 * the adapter; lifting the finger ends the drag and reports the start and final positions. */
package com.woxthebox.draglistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final RecyclerView mRecyclerView;
    private DragItemAdapter mAdapter;
    private DragListListener mDragListListener;
    private boolean mCanDragHorizontally = true;

    // State of the drag in progress (mDragView == null when none).
    private View mDragView;
    private RecyclerView.ItemAnimator mSavedAnimator;
    private int mDragStartPos;
    private int mDragCurrentPos;
    private float mStartRawX;
    private float mStartRawY;
    private float mStartX;
    private float mStartY;
    private float mStartCenterY;
    private float mStartLeft;
    private float mStartTop;
    /** Middle (in RecyclerView coordinates) of each laid-out row when the drag started. */
    private float[] mMiddles = new float[0];
    private int[] mPositions = new int[0];

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRecyclerView);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(DragItemAdapter adapter, boolean hasFixedItemSize) {
        if (mAdapter != null) {
            mAdapter.mDragListView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mDragListView = this;
        }
        mRecyclerView.setHasFixedSize(hasFixedItemSize);
        mRecyclerView.setAdapter(adapter);
    }

    public DragItemAdapter getAdapter() {
        return mAdapter;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        mCanDragHorizontally = canDragHorizontally;
    }

    public void setDragListListener(DragListListener listener) {
        mDragListListener = listener;
    }

    /** Called by the adapter for every touch on a bound row's grab view. */
    boolean onGrabViewTouch(DragItemAdapter.ViewHolder holder, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startDrag(holder, event);
            case MotionEvent.ACTION_MOVE:
                if (mDragView != holder.itemView) {
                    return false;
                }
                dragTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != holder.itemView) {
                    return false;
                }
                endDrag();
                return true;
            default:
                return mDragView == holder.itemView;
        }
    }

    private boolean startDrag(DragItemAdapter.ViewHolder holder, MotionEvent event) {
        int position = holder.getAdapterPosition();
        if (mDragView != null || mAdapter == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        // Keep the RecyclerView (and anything above) from taking the gesture over as a scroll.
        ViewParent parent = holder.mGrabView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mDragView = holder.itemView;
        mDragStartPos = position;
        mDragCurrentPos = position;
        mStartRawX = event.getRawX();
        mStartRawY = event.getRawY();
        float[] p = toListCoordinates(holder.mGrabView, event.getX(), event.getY());
        mStartX = p[0];
        mStartY = p[1];
        mStartLeft = mDragView.getLeft();
        mStartTop = mDragView.getTop();
        mStartCenterY = mStartTop + mDragView.getHeight() / 2f;

        int count = mRecyclerView.getChildCount();
        mMiddles = new float[count];
        mPositions = new int[count];
        for (int i = 0; i < count; i++) {
            View child = mRecyclerView.getChildAt(i);
            mPositions[i] = mRecyclerView.getChildViewHolder(child).getAdapterPosition();
            mMiddles[i] = child.getTop() + child.getHeight() / 2f;
        }

        // Item animations would fight with the translation of the dragged row.
        mSavedAnimator = mRecyclerView.getItemAnimator();
        mRecyclerView.setItemAnimator(null);
        mDragView.setTranslationZ(8 * getResources().getDisplayMetrics().density);

        if (mDragListListener != null) {
            mDragListListener.onItemDragStarted(position);
        }
        return true;
    }

    private void dragTo(MotionEvent event) {
        float dx = mCanDragHorizontally ? event.getRawX() - mStartRawX : 0f;
        float dy = event.getRawY() - mStartRawY;

        // The row at which the dragged row's middle now lies, judged on the rows' middles as they
        // were laid out when the drag started (reaching a middle counts as crossing it).
        float center = mStartCenterY + dy;
        int target = mDragStartPos;
        for (int i = 0; i < mPositions.length; i++) {
            int pos = mPositions[i];
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (pos > mDragStartPos && dy > 0 && mMiddles[i] <= center) {
                target++;
            } else if (pos < mDragStartPos && dy < 0 && mMiddles[i] >= center) {
                target--;
            }
        }
        target = Math.max(0, Math.min(target, mAdapter.getItemCount() - 1));
        if (target != mDragCurrentPos) {
            mAdapter.changeItemPosition(mDragCurrentPos, target);
            mDragCurrentPos = target;
        }

        // The row follows the finger wherever the layout has put it so far.
        mDragView.setTranslationX(mStartLeft + dx - mDragView.getLeft());
        mDragView.setTranslationY(mStartTop + dy - mDragView.getTop());

        if (mDragListListener != null) {
            mDragListListener.onItemDragging(mDragCurrentPos, mStartX + dx, mStartY + dy);
        }
    }

    private void endDrag() {
        View view = mDragView;
        mDragView = null;
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setTranslationZ(0f);
        mRecyclerView.setItemAnimator(mSavedAnimator);
        mSavedAnimator = null;
        mRecyclerView.requestDisallowInterceptTouchEvent(false);
        if (mDragListListener != null) {
            mDragListListener.onItemDragEnded(mDragStartPos, mDragCurrentPos);
        }
    }

    /** Maps a point in the given descendant's coordinates to this view's coordinates. */
    private float[] toListCoordinates(View view, float x, float y) {
        float[] p = {x, y};
        View v = view;
        while (v != null && v != this) {
            p[0] += v.getLeft() + v.getTranslationX();
            p[1] += v.getTop() + v.getTranslationY();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
            if (v != null) {
                p[0] -= v.getScrollX();
                p[1] -= v.getScrollY();
            }
        }
        return p;
    }
}
