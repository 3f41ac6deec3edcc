/*
 * Serves a caller-owned list of views as pager pages and re-attaches each view to the container on
 * demand.
 */
package com.garritia.qqxhb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Shows the given views as pages. The list is read live, so a screen may clear and refill it and
 * then call notifyDataSetChanged.
 */
public class MyPagerAdapter extends PagerAdapter {
	/**
	 * Held by reference, so getCount and instantiateItem always read the list's current contents.
	 */
	private List<View> list;

	public MyPagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is its view, because instantiateItem returns the view itself.
		return view == object;
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, since the list may now hold new views.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The given view, not list.get(position): the list may have been refilled.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// position must be below list.size() at this moment, or get throws
		// IndexOutOfBoundsException.
		View view = list.get(position);
		// A page that left the pager may still hang in its old parent.
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}
}
