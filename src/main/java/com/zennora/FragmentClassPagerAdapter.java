/*
 * Pages through Fragments created by reflection from an array of classes, one page for each class.
 * Page titles come from a separate array supplied through setTitles. setPrimaryItem records the
 * fragment currently shown in primaryFragment.
 */
package com.zennora;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class FragmentClassPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length is the page count, and position i gets a new instance of pageClasses[i].
     */
    private Class<?>[] pageClasses;
    /**
     * Null until setTitles runs; it needs at least getCount() entries before any page title is
     * requested.
     */
    private String[] titles;
    private Fragment primaryFragment;

    public FragmentClassPagerAdapter(FragmentManager fragmentManager,Class<?>[] dataClasses) {
        super(fragmentManager);
        pageClasses = dataClasses;

    }

    @Override
    public Fragment getItem(int position) {
        // The base adapter calls this only when it has no fragment stored for the position.
        return createPage(position);
    }

    /**
     * Each class needs a public no-argument constructor and must be a Fragment. Otherwise the trace is
     * printed and null is returned.
     */
    private Fragment createPage(int position) {
        try {
            return (Fragment) pageClasses[position].newInstance();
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
        return titles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // An object that is not a Fragment leaves the previously recorded fragment in place.
        if (object != null && object instanceof Fragment) {
            primaryFragment = (Fragment) object;
        }
    }
}
