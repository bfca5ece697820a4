/*
 * Feeds a ViewPager from a fragment list, pairing each fragment with an id kept in a parallel
 * list. Every add or remove changes both lists at the same index and then calls
 * notifyDataSetChanged, so the two stay the same length. The list is used as given rather than
 * copied, so it should change only through these methods. FragmentPagerAdapter tags the fragments
 * it has added by getItemId, so a fresh id keeps a new fragment at an old position from being
 * confused with the removed one.
 */
package com.zentenia.baseandroidclient.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	// Each fragment's own item id, in list order; ids are never reused
	private List<Long> itemIds = new ArrayList<Long>();
	private long nextItemId = 0;
	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;

	}
	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.itemIds.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		int position = this.fragments.indexOf(object);
		// POSITION_NONE makes the pager drop a page whose fragment is gone; e.g. after
		// removeChild(1) on [A,B,C], C reports position 1 and B reports none.
		return position >= 0 ? position : POSITION_NONE;
	}

	public void addChild(int i,Fragment frag) {
		this.fragments.add(i,frag);
		this.itemIds.add(i, nextItemId++);
		this.notifyDataSetChanged();
	}
	
	public void addChild(Fragment frag) {
		this.fragments.add(frag);
		this.itemIds.add(nextItemId++);
		this.notifyDataSetChanged();
	}
	
	public void clearAll(){
		this.fragments.clear();
		this.itemIds.clear();
		this.notifyDataSetChanged();
	}

	public void removeChild(int position) {
		this.fragments.remove(position);
		this.itemIds.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	} // getCount

}
