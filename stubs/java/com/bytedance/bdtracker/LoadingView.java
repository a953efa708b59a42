// Stand-in for the one-click login SDK's internals, kept under com.bytedance.bdtracker as the app names them: there is no operator sign-in here.
package com.bytedance.bdtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// The loading animation: a plain view that shows while loading runs.
public class LoadingView extends View {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(INVISIBLE);
    }
}
