/*
 * A TabWidget subclass that builds tabs from plain labels or any view and reports tab switches,
 * plus repeated clicks on the selected tab, to a single registered listener. addTab binds each
 * view to a click listener that keeps the index the view had when it was added. That listener
 * compares its index with mSelectedTab, which setCurrentTab keeps in step with the widget's own
 * selection. Clicks change the selection only after setOnTabChangedListener has been called.
 */
package com.zentenia.baseandroidclient.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zentenia.baseandroidclient.R;

public class SingleTabWidget extends TabWidget {
    /**
     * Starts at 0, so the first tab counts as selected before any setCurrentTab call.
     */
    private int mSelectedTab;
    private int mLayoutId;
    private OnTabChangedListener mOnTabChangedListener;

    public SingleTabWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setDividerPadding(15);
    }

    /**
     * Removes all tab views from this widget.
     */
    public void clearAllTabs() {
        // mSelectedTab keeps its value, and tabs added afterwards are numbered from 0 again
        // because addTab counts the current children.
        super.removeAllViews();
    }

    public int getCurrentTab() {
        return this.mSelectedTab;
    }

    public void setCurrentTab(int index) {
        // The field is set before calling the superclass so the click listeners compare against
        // the new index.
        mSelectedTab = index;
        super.setCurrentTab(index);
    }

    public void setLayout(int layoutResId) {
        mLayoutId = layoutResId;
    }

    /**
     * Add a tab.
     *
     * @param label
     *            The label on the tab.
     * @return the index of the new tab.
     */
    public int addTab(final String label) {
        final TextView tabView = new TextView(getContext());
        tabView.setText(label);
        tabView.setPadding(5, 5, 5, 5);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tabView.setTextColor(Color.parseColor("#f4f4f4"));
        tabView.setGravity(Gravity.CENTER_HORIZONTAL);
        tabView.setBackgroundResource(R.drawable.tab_selector);
        return addTab(tabView);
    }

    /**
     * Add a tab.
     *
     * @param view
     *            The view shown as the tab.
     * @return the index of the new tab.
     */
    public int addTab(final View view) {
        this.addView(view);
        // The new view is the last child, so the third tab added gets index 2; the listener keeps
        // this fixed index even if other views are later inserted or removed.
        final int index = this.getTabCount() - 1;
        view.setOnClickListener(new TabClickListener(index));
        view.setOnFocusChangeListener(this);
        return index;
    }

    /**
     * Keeps a separate click count for each tab, which is cleared only when that tab's own click
     * switches the selection.
     */
    private class TabClickListener implements OnClickListener{
        private int mIndex;
        private int clickcount = 0;

        public TabClickListener(int index){
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            clickcount ++;
            // Example: with tab 0 selected, clicking tab 1 switches to it, fires onTabChanged(1)
            // and resets the count to 0. Clicking it again gives a count of 1, which fires
            // nothing. A third click gives 2 and fires onTabMultipleClicks(1, 2), and every later
            // click fires it again with a higher count. With no listener, the count still rises
            // but the selection never changes.
            if(mOnTabChangedListener != null && mIndex != mSelectedTab){
                setCurrentTab(mIndex);
                mOnTabChangedListener.onTabChanged(mIndex);
                clickcount = 0;
            }
            if(mOnTabChangedListener != null && clickcount >= 2){
                mOnTabChangedListener.onTabMultipleClicks(mIndex, clickcount);
            }
        }
    };

    public interface OnTabChangedListener{
        public void onTabChanged(int index);
        public void onTabMultipleClicks(int index, int clickcount);
    }

    public void setOnTabChangedListener(OnTabChangedListener listener){
        mOnTabChangedListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes are only logged and never change the selection.
        Log.d("TabChanges", "Focus change:" + hasFocus);
    }
}
