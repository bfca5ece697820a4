/*
 * Turns TabWidget into a strip of clickable tabs whose selection is tracked in mSelectedTab.
 * addTab appends a view and gives it a click listener that carries its index. A click on any tab
 * other than the selected one selects it and reports the index to the registered listener. While
 * no listener is set, clicks change nothing.
 */
package com.zentenia.erprevandroidclient.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zentenia.erprevandroidclient.R;

/**
 * Provides the custom tab system.
 */
public class SingleTabWidget extends TabWidget {
	private OnTabChangedListener mOnTabChangedListener;
	/**
	 * Starts at 0, so tab 0 counts as selected before any setCurrentTab call, and a click on it is
	 * ignored.
	 */
	private int mSelectedTab;
	private int mLayoutId;

	public SingleTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerPadding(15);
	}

	public interface OnTabChangedListener {
		void onTabChanged(int tabIndex);
	}

	private class TabClickListener implements OnClickListener {
		private final int mIndex;

		public TabClickListener(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			// The index check keeps a repeated click on the selected tab from firing the listener
			// again.
			if (mOnTabChangedListener != null && mIndex != mSelectedTab) {
				setCurrentTab(mIndex);
				mOnTabChangedListener.onTabChanged(mIndex);
			}
		}
	}

	public void clearAllTabs() {
		// Removes the tab views but leaves mSelectedTab unchanged.
		super.removeAllViews();
	}

	public int getCurrentTab() {
		return mSelectedTab;
	}

	@Override
	public void setCurrentTab(int index) {
		mSelectedTab = index;
		super.setCurrentTab(index);
	}

	public void setLayout(final int layoutResId) {
		mLayoutId = layoutResId;
	}

	public int addTab(String title) {
		TextView newTab = new TextView(getContext());
		newTab.setText(title);
		newTab.setPadding(5, 5, 5, 5);
		newTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		newTab.setTextColor(Color.parseColor("#f4f4f4"));
		newTab.setGravity(Gravity.CENTER_HORIZONTAL);
		newTab.setBackgroundResource(R.drawable.tab_selector);

		return addTab(newTab);
	}

	public int addTab(View newTab) {
		addView(newTab);

		// The index is read after addView, so the first tab gets 0 and each later tab gets the
		// next number.
		int newid = getTabCount() - 1;

		newTab.setOnClickListener(new TabClickListener(newid));
		// The widget itself listens for focus changes, and onFocusChange only logs them.
		newTab.setOnFocusChangeListener(this);

		return newid;
	}

	public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
		mOnTabChangedListener = onTabChangedListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.d("TabChanges", "Focus change:" + hasFocus);
	}
}
