/*
 * Fragment base that keeps an inset rectangle. On attach it copies the rectangle from getFitRect
 * when the host is a BukaBaseActivity or a BukaBaseFragmentActivity, and setInsets can overwrite
 * it later. onCreate turns on the options menu.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.elvetro.manga.ui.BukaApp;
import cn.elvetro.manga.ui.BukaBaseActivity;
import cn.elvetro.manga.ui.BukaBaseFragmentActivity;

public class BukaBaseFragment extends Fragment {
    protected Rect insets = new Rect();

    public void setInsets(int left, int top, int right, int bottom) {
        this.insets.set(left, top, right, bottom);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A value passed to setInsets before attach is overwritten here when the host is one of
        // these two types; other hosts keep whatever the rectangle held, all zeros for a fresh
        // fragment.
        if (context instanceof BukaBaseActivity) {
            this.insets.set(((BukaBaseActivity) context).getFitRect());
        } else if (context instanceof BukaBaseFragmentActivity) {
            this.insets.set(((BukaBaseFragmentActivity) context).getFitRect());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BukaApp.instance.getConfig().getClass();
    }
}
