/*
 * A ViewPager whose pages are supplied by init: each photo Uri becomes a full-page, center-cropped
 * ImageView that is created when the pager asks for that position and removed again in
 * destroyItem, so views exist only for the pages the pager currently keeps.
 */
package com.renvoto.custom.DssImageCarousel;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a report's photos one at a time; swiping moves to the next one.
 */
public class DssImageCarousel extends ViewPager {

    public DssImageCarousel(Context context) {
        super(context);
    }

    public DssImageCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter reads the given list directly on every call, and an empty list gives a pager
     * with no pages; calling init again swaps in a new adapter.
     */
    public void init(final ArrayList<Uri> imageUris) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page's own view serves as its key, so matching is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageURI(imageUris.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
