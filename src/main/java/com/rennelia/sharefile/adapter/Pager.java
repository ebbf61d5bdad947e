/*
 * Adapts a view pager from two parallel lists, one of fragments and one of titles, where the same
 * index gives a page and its title. Pages are appended with add. The find methods return the
 * position of the first image or video page, or 0 if there is none. updateBrowse swaps out the
 * first page and refreshes the pager.
 */
package com.rennelia.sharefile.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rennelia.sharefile.fragments.FilesBrowseFragment;
import com.rennelia.sharefile.fragments.ImagesFragment;
import com.rennelia.sharefile.fragments.VideosFragment;

import java.util.ArrayList;

public class Pager extends FragmentStatePagerAdapter {
    /**
     * Kept at the same length as mFragmentTitleList; add is the only method that grows either
     * list.
     */
    private ArrayList<Fragment> mFragmentList;
    private ArrayList<String> mFragmentTitleList;
    private FragmentManager fragmentManager;
    
    public Pager(final FragmentManager fragmentManager) {
        super(fragmentManager);
        this.mFragmentList = new ArrayList<>();
        this.mFragmentTitleList = new ArrayList<>();
        this.fragmentManager = fragmentManager;
    }
    
    /**
     * Same lookup as getItem; it throws if n is outside 0..getCount()-1.
     */
    public Fragment getCurrent(final int n) {
        return this.mFragmentList.get(n);
    }
    
    @Override
    public Fragment getItem(final int n) {
        return this.mFragmentList.get(n);
    }
    
    /**
     * Returns -1 when the fragment is not in the list.
     */
    public int getItem(final Fragment fragment) {
        return this.mFragmentList.indexOf(fragment);
    }
    
    @Override
    public int getCount() {
        return this.mFragmentList.size();
    }
    
    public void add(final Fragment fragment, final String title) {
        this.mFragmentList.add(fragment);
        this.mFragmentTitleList.add(title);
    }
    
    /**
     * For pages [Browse, Images, Videos] this returns 1. With no ImagesFragment it returns 0, so
     * callers cannot tell that case apart from one found at position 0.
     */
    public int findImageFragment() {
        int indexOf = -1;
        for (Fragment fragment : this.mFragmentList) {
            if (fragment instanceof ImagesFragment) {
                indexOf = this.mFragmentList.indexOf(fragment);
                break;
            }
        }
        if (indexOf == -1) {
            indexOf = 0;
        }
        return indexOf;
    }

    public int findVideoFragment() {
        int indexOf = -1;
        for (Fragment fragment : this.mFragmentList) {
            if (fragment instanceof VideosFragment) {
                indexOf = this.mFragmentList.indexOf(fragment);
                break;
            }
        }
        if (indexOf == -1) {
            indexOf = 0;
        }
        return indexOf;
    }
    
    public void updateBrowse(final FilesBrowseFragment filesBrowseFragment) {
        // Requires at least one page, since getItem(0) on an empty list throws. The old fragment
        // is removed from the manager, and the title at position 0 is kept.
        this.fragmentManager.beginTransaction().remove(this.getItem(0)).commit();
        // replace the first page so pages and titles stay in step
        this.mFragmentList.set(0, filesBrowseFragment);
        // Tells the pager that the page set changed so it rebuilds its pages.
        this.notifyDataSetChanged();
    }
    
    @Override
    public CharSequence getPageTitle(final int n) {
        return this.mFragmentTitleList.get(n);
    }
}
