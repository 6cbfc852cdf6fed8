package com.zennora;

import android.view.ViewGroup;

/**
 * Pages are built by reflection from a class array, and the page count equals the array length.
 */
public class FragmentClassPagerAdapter extends dc {

    private Class<?>[] pageClasses;
    private String[] titles;
    private ct primaryFragment;

    public FragmentClassPagerAdapter(cy fragmentManager,Class<?>[] dataClasses) {
        super(fragmentManager);
        pageClasses = dataClasses;

    }

    @Override
    public ct a(int position) {
        return createPage(position);
    }

    /**
     * Each class needs a public no-argument constructor and must be a ct. Otherwise the trace is
     * printed and null is returned.
     */
    private ct createPage(int position) {
        try {
            return (ct) pageClasses[position].newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pageClasses.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // setTitles must be given at least getCount entries before titles are requested.
        return titles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != null && object instanceof ct) {
            primaryFragment = (ct) object;
        }
    }
}
