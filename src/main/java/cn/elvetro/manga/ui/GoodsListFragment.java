/*
 * Wraps a ViewGoodsList that is built in onCreate from the clsid argument (default 0) and the
 * listener taken from the activity in onAttach, and returns it as the fragment's view. onAttach
 * runs before onCreate, so the listener is already set when it is passed on. Without arguments no
 * list is built and onCreateView returns null.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GoodsListFragment extends BukaBaseSupportFragment {
    private ViewGoodsList.GoodsListListener goodsListListener;
    private ViewGoodsList goodsList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ViewGoodsList.GoodsListListener) {
            goodsListListener = (ViewGoodsList.GoodsListListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            int clsId = bundle.getInt("clsid", 0);

            goodsList = new ViewGoodsList(getActivity());
            goodsList.setClsId(clsId);
            goodsList.setGoodsListListener(goodsListListener);
            goodsList.initListView(null);
            goodsList.reset();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return goodsList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(goodsList != null) {
            // The list is released once, and nulling it drops the fragment's reference to the
            // view.
            goodsList.release();
            goodsList = null;
        }
    }
}
