/*
 * Gives a ViewPager two pages inflated from fixed layouts: live data at position 0 and saved
 * measurements at 1. Each page view is used as its own key object. It is added to the container
 * when created and removed when destroyed, and isViewFromObject relies on this by comparing the
 * two references.
 */
package com.brilatec.statikrelax.helperclasses;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilatec.statikrelax.R;

/**
 * Pages of the main pager: 0 live data, 1 saved measurements.
 */
public class SlidePagerAdapter extends PagerAdapter {
	private static final int[] nPageLayouts = { R.layout.view_main_current_data, R.layout.view_main_saved_data };

	@Override
	public int getCount() {
		return nPageLayouts.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(container.getContext()).inflate(nPageLayouts[position], container, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
