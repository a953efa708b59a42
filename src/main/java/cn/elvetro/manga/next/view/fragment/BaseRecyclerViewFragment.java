/*
 * Gives fragments that show a RecyclerView of items of type T a common abstract base; onCreateView
 * only hands off to the parent fragment's view creation.
 */
package cn.elvetro.manga.next.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elvetro.manga.md.fragment.BukaBaseFragment;

/**
 * Base RecyclerView Fragment container item type is {T}
 *
 */
public abstract class BaseRecyclerViewFragment<T> extends BukaBaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
