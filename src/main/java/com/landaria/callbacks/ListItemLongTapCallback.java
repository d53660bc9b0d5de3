/*
 * Long-click listener bound to one list row. It stores the row's item and position when built and
 * passes them, with the view, to the given listener. That listener's boolean becomes the long
 * click's result: true means the long click was consumed.
 */
package com.landaria.callbacks;

import android.view.View;

/**
 * A row's long-click listener that hands on the row's item and position.
 */
public class ListItemLongTapCallback<T> implements View.OnLongClickListener {

    public interface OnListItemLongTapListener<T> {
        boolean onListItemLongTapped(View view, T item, int position);
    }

    private final OnListItemLongTapListener<T> mListener;
    private final T mItem;
    private final int mPosition;

    public ListItemLongTapCallback(OnListItemLongTapListener<T> listener, T item, int position) {
        mListener = listener;
        mItem = item;
        mPosition = position;
    }

    @Override
    public boolean onLongClick(View view) {
        return mListener.onListItemLongTapped(view, mItem, mPosition);
    }
}
