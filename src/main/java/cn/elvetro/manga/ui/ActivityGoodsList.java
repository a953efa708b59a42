/*
 * Tabbed goods screen on ActivityTabPager with two tabs: a GoodsListFragment for class id 2 and a
 * FragmentGoodsGrid for class 4. onCreate clears the goods update flag in the default preferences,
 * records the last update time as the last open time, posts a sticky EmptyValue5 on EventBus and
 * reads func and param from the intent. Clicks from either listener callback end in
 * reportGoodsClick, which launches through ContentLauncher with the REF_GOODS_LIST ref and a
 * "func,param" context.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ContentLauncher;
import cn.elvetro.manga.logic.GoodsItem;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.md.fragment.FragmentGoodsGrid;
import cn.elvetro.manga.md.model.values.EmptyValue5;

public class ActivityGoodsList extends ActivityTabPager
    implements ViewGoodsList.GoodsListListener, FragmentGoodsGrid.OnGoodsClickListener{

    static public final int TAB_ALL = 0;
	private ContentLauncher statsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 清除公仔更新提示
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("goods_update_tips", false).commit();

        // Copies the stored update time, 0 if it was never written, into AppPrefs as the last open
        // time.
        long goodsLastUpdateTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("goods_last_update_time", 0);
        AppPrefs.getInstance().setGoodsLastOpenTime(this, goodsLastUpdateTime);

        // Posted sticky, so subscribers that register after this point still receive it.
        EventBus.getDefault().postSticky(new EmptyValue5());

        // func defaults to 0 and param to "", so reportGoodsClick always has both parts of its ref
        // string.
        func = getIntent().getIntExtra("func", 0);
        if(getIntent().hasExtra("param")) {
            param = getIntent().getStringExtra("param");
        } else {
            param = "";
        }

        Fragment goodsListFragment = new GoodsListFragment();
        Bundle goodsListArgs = new Bundle();
        goodsListArgs.putInt("clsid", 2);
        goodsListFragment.setArguments(goodsListArgs);
        addTab(2131689858, goodsListFragment);

        int clothingId = FragmentGoodsGrid.UNSET_VALUE;
        Bundle bundle = new Bundle();
        bundle.putInt("key_clsid", 4);
        // The grid tab loads without swipe-to-refresh and shows an error box on failure.
        bundle.putBoolean("swipe_to_refresh", false);
        bundle.putInt("loading_type", 2);
        bundle.putBoolean("show_error_box", true);
        Fragment goodsGridFragment = new FragmentGoodsGrid();
        goodsGridFragment.setArguments(bundle);
        addTab(2131690663, goodsGridFragment);

        // Refreshes the indicator and adapter, when present, so they pick up the two tabs just
        // added.
        if(indicator != null) {
            indicator.invalidate();
        }

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        statsTracker = new ContentLauncher(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    public void reportGoodsClick(GoodsItem goods) {
    	// A null item is ignored, so nothing is launched.
    	if(goods == null){
    		return;
    	}
		// goods.clsId and goods.goodsId are passed as the launch arguments; the ref context is
		// "func,param", for example "3,abc".
		statsTracker.launch(goods.clsId, goods.goodsId, ReaderConstants.REF_GOODS_LIST,
				func + "," + param);
    }

    /**
     * Both callback variants report in the same way.
     */
    @Override
    public void onGoodsClick2(GoodsItem goods) {
        reportGoodsClick(goods);
    }

    @Override
    public void onGoodsClick(GoodsItem goods) {
        reportGoodsClick(goods);
    }

	/**
	 * Set in onCreate from the intent and used only to build the ref string.
	 */
	private int func;
	private String param;
}
