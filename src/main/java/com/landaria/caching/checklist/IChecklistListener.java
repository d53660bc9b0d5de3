/*
 * Callback that a Checklist calls once, outside its lock, when every key is done.
 */
package com.landaria.caching.checklist;

public interface IChecklistListener {
    void onChecklistCompleted();
}
