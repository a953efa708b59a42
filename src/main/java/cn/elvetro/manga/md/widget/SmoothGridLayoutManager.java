/*
 * GridLayoutManager subclass that only adds the constructor used when the manager is declared in
 * XML, passing the attributes straight through.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class SmoothGridLayoutManager extends GridLayoutManager {
    public SmoothGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
