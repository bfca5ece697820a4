package com.zentenia.baseandroidclient.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages come from the list passed in, which this adapter changes in place, so the caller's list
 * changes too.
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;

	}
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter caches fragments by position, so pages already created may not
		// follow list inserts or removals.
		return this.fragments.get(position);
	}

	public void addChild(int i,Fragment frag) {
		this.fragments.add(i,frag);
		this.notifyDataSetChanged();
	}
	
	public void addChild(Fragment frag) {
		this.fragments.add(frag);
		this.notifyDataSetChanged();
	}
	
	public void clearAll(){
		this.fragments.clear();
		this.notifyDataSetChanged();
	}

	public void removeChild(int position) {
		@SuppressWarnings("unused")
		Fragment f = this.fragments.get(position);
		this.fragments.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	} // getCount

}
