/*
 * Click listener bound to one list row. It stores the row's item and position when built and
 * passes both, with the clicked view, to the given listener. The listener's boolean result is
 * ignored here.
 */
package com.landaria.callbacks;

import android.view.View;

/**
 * A row's click listener that hands on the row's item and position.
 */
public class ListItemClickCallback<T> implements View.OnClickListener {

    public interface OnListItemClickListener<T> {
        boolean onListItemClicked(View view, T item, int position);
    }

    private final OnListItemClickListener<T> mListener;
    private final T mItem;
    private final int mPosition;

    public ListItemClickCallback(OnListItemClickListener<T> listener, T item, int position) {
        mListener = listener;
        mItem = item;
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        mListener.onListItemClicked(view, mItem, mPosition);
    }
}
