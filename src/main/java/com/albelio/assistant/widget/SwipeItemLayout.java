/*
 * A list-row container whose first child fills the row and whose other visible children sit side
 * by side just past its right edge. Those trailing children come into view only when the row's
 * horizontal scroll is moved. The nested touch listener goes on a RecyclerView and follows each
 * gesture from ACTION_DOWN. It uses the touch slop to decide between a vertical scroll and a
 * horizontal drag, moves the row with dragTo, and on release snaps it open or closed through the
 * Scroller. Snapping is animated by computeScroll on each frame, and the listener remembers at
 * most one open row.
 */
package com.albelio.assistant.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左滑显示菜单的列表项容器：第一个子 View 是列表项内容（占满宽度），
 * 其后的子 View 是菜单按钮，依次排在内容右侧，左滑时露出。
 * 滑动由列表的 {@link OnSwipeItemTouchListener} 处理。
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Drives the animated moves started by smoothScrollTo, and computeScroll reads it each frame;
     * dragTo and onDetachedFromWindow abort it so a running animation cannot overwrite a position
     * set by hand.
     */
    private final Scroller mScroller;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children, default ViewGroup measuring is used, and onLayout returns early to
        // match.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View main = getChildAt(0);
        measureChildWithMargins(main, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // Only the content child sets the width, reconciled with the parent's spec by resolveSize
        // (EXACTLY takes the parent size, AT_MOST the smaller), so the menus always lie beyond the
        // right edge.
        int width = resolveSize(main.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = main.getMeasuredHeight();
        // 菜单按钮与内容同高
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                // Measured against an UNSPECIFIED parent size: a fixed layout width stays exact,
                // while WRAP_CONTENT and MATCH_PARENT leave the menu at its content width; GONE
                // menus are skipped here, in onLayout and in getMenuWidth alike, so all three
                // agree.
                menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        menu.getLayoutParams().width), menuHeightSpec);
            }
        }
        // The height is the content height plus vertical padding, matching the EXACTLY height the
        // menus were given.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = getChildAt(0);
        int right = getMeasuredWidth() - getPaddingRight();
        main.layout(left, top, right, top + main.getMeasuredHeight());
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                // Each menu starts where the last one ended. For example, a width of 1080, no
                // padding and two 200-px menus lay out as 0–1080, 1080–1280 and 1280–1480, giving
                // a menu width of 400.
                menu.layout(right, top, right + menu.getMeasuredWidth(), top + menu.getMeasuredHeight());
                right += menu.getMeasuredWidth();
            }
        }
    }

    /** 菜单的总宽度，即最多能左滑的距离 */
    public int getMenuWidth() {
        // Sums measured widths, so it is meaningful only after a measure pass; it is the clamp
        // used by dragTo and the target used by open.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                width += menu.getMeasuredWidth();
            }
        }
        return width;
    }

    public boolean isOpen() {
        // True for any positive scroll, including a row that is part-way dragged or still
        // animating.
        return getScrollX() > 0;
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        mScroller.abortAnimation();
        // Starts from the row's actual scroll, not the aborted scroller's end point, so reversing
        // mid-animation continues smoothly; it takes 200 ms, and invalidate triggers the draw that
        // calls computeScroll.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    private void dragTo(int x) {
        mScroller.abortAnimation();
        // Clamps to the range 0 to menu width. With a menu width of 400, x=-50 gives 0 and x=520
        // gives 400.
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs; each frame applies the current X and asks for
        // another frame until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 复用时不带着打开状态
        mScroller.abortAnimation();
        // The animation is aborted first so the next computeScroll cannot move the row back off
        // zero.
        scrollTo(0, 0);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // measureChildWithMargins casts child params to MarginLayoutParams, so only that type is
        // accepted, and the three generate methods always produce it.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * 加到 RecyclerView 上：横向拖动列表项时左滑/收回菜单，同时只有一项是打开的；
     * 有打开的项时，点其它地方只收回它。
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int mTouchSlop;
        /**
         * The row left open after the last release; a DOWN on any other row closes it.
         */
        private SwipeItemLayout mOpened;
        /**
         * The row under the finger at ACTION_DOWN, or null when that child is not a
         * SwipeItemLayout.
         */
        private SwipeItemLayout mTarget;
        private float mDownX;
        private float mDownY;
        /**
         * Drag offsets are applied to this value, so grabbing a row already open at 400 continues
         * from 400 instead of jumping.
         */
        private int mStartScrollX;
        private boolean mDragging;
        /** 本次手势已判定为竖向滚动，不再处理 */
        private boolean mIgnore;

        public OnSwipeItemTouchListener(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    mDownX = e.getX();
                    mDownY = e.getY();
                    mDragging = false;
                    mIgnore = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    mTarget = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (mOpened != null && !mOpened.isOpen()) {
                        mOpened = null;
                    }
                    // A touch anywhere but the open row, including empty space where mTarget is
                    // null, closes that row and claims the whole gesture; onTouchEvent then drops
                    // the rest because mDragging is false.
                    if (mOpened != null && mOpened != mTarget) {
                        // 点在别处：收回已打开的项，吃掉这次手势
                        mOpened.close();
                        mOpened = null;
                        mIgnore = true;
                        return true;
                    }
                    if (mTarget != null) {
                        mStartScrollX = mTarget.getScrollX();
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Once the target is missing, the gesture is judged vertical or a drag has
                    // started, the earlier decision is returned unchanged.
                    if (mTarget == null || mIgnore || mDragging) {
                        return mDragging;
                    }
                    float dx = e.getX() - mDownX;
                    float dy = e.getY() - mDownY;
                    // Vertical wins only when dy passes the slop and exceeds dx. With slop 8, dx=5
                    // and dy=20 marks the gesture ignored, while dx=20 and dy=5 starts a drag;
                    // once ignored, it stays so.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        mIgnore = true;
                    } else if (Math.abs(dx) > mTouchSlop) {
                        mDragging = true;
                        // Stops the RecyclerView's ancestors from taking the horizontal move, and
                        // returning true routes the rest of the gesture to onTouchEvent.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    // 已打开的项上点内容部分：只收回
                    if (mTarget != null && mTarget == mOpened && !mDragging
                            && e.getX() < mTarget.getRight() - mTarget.getScrollX()) {
                        mOpened.close();
                        mOpened = null;
                        return true;
                    }
                    return false;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // Acts only during a horizontal drag on a row.
            if (!mDragging || mTarget == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving left raises the scroll. Starting at 0 with down x=900, a finger now
                    // at 750 gives 0-(750-900)=150.
                    mTarget.dragTo((int) (mStartScrollX - (e.getX() - mDownX)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 拉出一半以上则打开，否则收回
                    if (mTarget.getScrollX() > mTarget.getMenuWidth() / 2) {
                        mTarget.open();
                        // Replaces any previously remembered row, since only one is tracked.
                        mOpened = mTarget;
                    } else {
                        mTarget.close();
                        if (mOpened == mTarget) {
                            mOpened = null;
                        }
                    }
                    mDragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
