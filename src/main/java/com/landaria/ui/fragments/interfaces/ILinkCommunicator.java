package com.landaria.ui.fragments.interfaces;

import android.view.View;

/**
 * What a web page's footer asks of its screen.
 */
public interface ILinkCommunicator {
    String getHostOfLastInternalLink();

    View.OnClickListener getFooterBackClickListener();

    View.OnClickListener getFooterBrowserBackClickListener();

    View.OnClickListener getFooterBrowserFwClickListener();

    View.OnClickListener getFooterShareClickListener();
}
