/*
 * Stand-in for cwac-pager (not served): native fragments on the support ViewPager, one page per
 * descriptor, each fragment added under its descriptor's tag and kept while the adapter lives.
 */
package com.commonsware.cwac.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final ArrayList<PageDescriptor> mDescriptors;
    private FragmentTransaction mTransaction;

    public ArrayPagerAdapter(FragmentManager fm, ArrayList<PageDescriptor> descriptors) {
        mFragmentManager = fm;
        mDescriptors = descriptors;
    }

    protected abstract T createFragment(PageDescriptor desc);

    @Override
    public int getCount() {
        return mDescriptors.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDescriptors.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = mDescriptors.get(position).getFragmentTag();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        if (fragment == null) {
            fragment = createFragment(mDescriptors.get(position));
            mTransaction.add(container.getId(), fragment, tag);
        } else {
            mTransaction.attach(fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        mTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
