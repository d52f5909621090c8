/*
 * Pages a fixed list of prebuilt ImageViews in a ViewPager. instantiateItem adds the view for a
 * position and returns that same view as the page key, so isViewFromObject only needs an identity
 * check.
 */
package com.beltano.txpd.user.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	
    private ArrayList<ImageView> views;

    public ImagePagerAdapter(ArrayList<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages stay attached; instantiateItem detaches a view before adding it again
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	ImageView v = views.get(position);
        // addView throws IllegalStateException for a child that already has a parent, which
        // happens when a page comes back into range while still attached.
        ViewParent p = v.getParent();
        if (p != null) {
            ((ViewGroup) p).removeView(v);
        }
        ((ViewPager) container).addView(views.get(position));
        System.out.println("------------");
        return views.get(position);
    }

}
