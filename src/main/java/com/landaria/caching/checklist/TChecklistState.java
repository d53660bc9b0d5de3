/*
 * States of a checklist key; both DONE values count as finished, whether it succeeded or not.
 */
package com.landaria.caching.checklist;

public enum TChecklistState {
    PENDING,
    PROCESSING,
    DONE_SUCCESS,
    DONE_FAIL;

    boolean isDone() {
        return this == DONE_SUCCESS || this == DONE_FAIL;
    }
}
