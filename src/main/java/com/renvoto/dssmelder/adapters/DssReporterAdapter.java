/*
 * Feeds a ViewPager from page views built elsewhere and stored by position, adding and removing
 * those same views instead of inflating new ones. instantiateItem returns the view itself as the
 * page key, so isViewFromObject only needs an identity check.
 */
package com.renvoto.dssmelder.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvoto.dssmelder.R;

public class DssReporterAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Keys are page positions; getCount uses the entry count, so keys are expected to run from 0
     * without gaps.
     */
    private SparseArray<RelativeLayout> pages;

    public DssReporterAdapter(Context context, SparseArray<RelativeLayout> pages){

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pages = pages;

    }

    @Override
    public int getCount() { return pages.size(); }

    @Override
    public CharSequence getPageTitle(int position) {

        // Only the first two positions have titles; any other position gets an empty string.
        if (position == 0)
            return mContext.getString(R.string.reporter).toUpperCase();
        if (position == 1)
            return mContext.getString(R.string.my_reports).toUpperCase();
        return "";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = pages.get(position);
        container.addView(itemView);
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view leaves the container but stays in pages, so the same view is added again when
        // the page returns.
        container.removeView(pages.get(position));

    }

}
