/*
 * Stand-in for cwac-pager (not served): describes one page of an ArrayPagerAdapter.
 */
package com.commonsware.cwac.pager;

public interface PageDescriptor {
    String getFragmentTag();

    String getTitle();
}
