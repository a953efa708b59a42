// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, an AAR): lets the
// pull-to-refresh frame reach the list's own setEmptyView.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
