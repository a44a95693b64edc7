/*
 * Its scroll and touch hooks turn two gestures into callbacks, and the flags isLoading and
 * isRefreshing keep each callback from firing again until the owner calls loadCompleted or
 * reflashComplete. A screen therefore has to call those when its request ends, on failure as well,
 * or the list stops asking. Touch events are only inspected, and every one still goes to ListView,
 * so ordinary scrolling is unchanged.
 */
package com.valnenix.wx_education.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header row (so list positions start at 1) and a loading footer:
 * pulling down from the top calls RLoadListener.onRefresh(), scrolling to the last row calls
 * ILoadListener.onLoad().
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private ILoadListener loadListener;
    private RLoadListener refreshListener;
    private TextView headerText;
    private TextView footerText;
    private boolean isLoading;
    private boolean isRefreshing;
    /**
     * -1 means no pull is being tracked; a real value is stored only when a touch starts while
     * position 0, the header row, is on screen.
     */
    private float startY = -1;

    public interface ILoadListener {
        void onLoad();
    }

    public interface RLoadListener {
        void onRefresh();
    }

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = addRow(true, "松开刷新");
        footerText = addRow(false, "正在加载...");
        setOnScrollListener(this);
    }

    /** Adds a header or footer row whose text shows only while it is in use. */
    private TextView addRow(boolean header, String text) {
        LinearLayout row = new LinearLayout(getContext());
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 20, 0, 20);
        tv.setVisibility(View.GONE);
        row.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (header) {
            // Added before any adapter and with isSelectable false, so neither row can be clicked;
            // getCount counts both rows, so 10 data rows give 12.
            addHeaderView(row, null, false);
        } else {
            addFooterView(row, null, false);
        }
        return tv;
    }

    public void setInterface(ILoadListener listener) {
        loadListener = listener;
    }

    public void setReflashInterface(RLoadListener listener) {
        refreshListener = listener;
    }

    public void reflashComplete() {
        isRefreshing = false;
        // Puts back the idle text that the next pull will show.
        headerText.setText("松开刷新");
        headerText.setVisibility(View.GONE);
    }

    public void loadCompleted() {
        isLoading = false;
        footerText.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only once scrolling stops with the footer, the last position, visible; with 10
        // data rows that is position 11.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && loadListener != null
                && getLastVisiblePosition() == getCount() - 1) {
            isLoading = true;
            footerText.setVisibility(View.VISIBLE);
            loadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0 && !isRefreshing && ev.getY() - startY > pullDistance()) {
                    headerText.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The threshold is checked again on release, so a drag that comes back short of it
                // before lifting does not refresh.
                if (startY >= 0 && !isRefreshing && ev.getY() - startY > pullDistance()) {
                    isRefreshing = true;
                    headerText.setText("正在刷新...");
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                startY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private float pullDistance() {
        // 60 dp converted to pixels: 120 px at density 2, 180 px at density 3.
        return 60 * getResources().getDisplayMetrics().density;
    }
}
