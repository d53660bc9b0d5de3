/*
 * Enumerates ad states, from not applicable through requesting, loading, showing and closing.
 */
package com.landaria.ads;

public enum TAdsState {
    NA,
    REQUESTING_NEW,
    IS_LOADING,
    IS_SHOWING,
    LOADED,
    LOADING_FAILED,
    AD_NOT_AVAILABLE,
    CLOSED,
}
