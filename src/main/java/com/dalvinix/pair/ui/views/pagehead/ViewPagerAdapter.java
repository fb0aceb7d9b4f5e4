/*
 * Holds a list of fragments for a ViewPager and keeps the page count in its own field instead of
 * reading the list size. addFragment appends, bumps the count and refreshes the pager.
 * deleteFragment removes every listed fragment from the FragmentManager in one transaction and
 * sets the count to 0. getItem serves pages from the list, and repleFragment swaps fragments
 * through the same manager.
 */
package com.dalvinix.pair.ui.views.pagehead;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This is the page count reported to the pager, and only addFragment and deleteFragment change
     * it.
     */
    private int count;
    private ArrayList<Fragment> fragments;
    private FragmentManager fm = null;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
        fragments = new ArrayList<Fragment>();
        count = 0;
    }

    public void addFragment(Fragment fragment){
        fragments.add(fragment);
        count ++;
        notifyDataSetChanged();
    }

    public void deleteFragment() {
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fragments){
            transaction.remove(fragment);
        }
        transaction.commit();
        // The count drops to 0 while the list keeps its entries, so getCount reports no pages.
        count = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    public ArrayList<Fragment> getFragments(){
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // An empty list yields a fresh blank Fragment, so the pager always gets a non-null page.
        return fragments.size() == 0 ? new Fragment():fragments.get(position);
    }

    public void repleFragment(List<Fragment> fragments) {
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i=0;i < this.fragments.size();i++){
            // The loop index is passed as the container id. The argument list must have at least
            // as many entries as the current list, or get throws IndexOutOfBoundsException.
            transaction.replace(i,fragments.get(i));
        }
        transaction.commit();
    }

    public void setFragments(ArrayList<Fragment> fragments){
        // Swaps only the backing list; the count is unchanged and the pager is not notified.
        this.fragments = fragments;
    }


}
