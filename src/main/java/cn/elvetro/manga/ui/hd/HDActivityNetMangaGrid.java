/*
 * Base activity for tablet screens that show a network-backed manga grid. onCreate reads the
 * title, "func" and "param" extras, binds the grid and registers itself as the grid's callback.
 * Subclasses supply pages through getMangaPage, handle clicks and add views to the header layout.
 * The column count follows orientation changes.
 */
package cn.elvetro.manga.ui.hd;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elvetro.manga.logic.MangaInfo;

public class HDActivityNetMangaGrid extends BukaHDBaseActivity implements HDViewNetMangaGrid.GridCallback {

    protected HDViewNetMangaGrid gridView;

    private RelativeLayout contentLayout;
    private LinearLayout headerLayout;

    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    protected String title;
    protected int funcId;
    protected String param;

    /**
     * Inserts at position 0, so the most recently added header sits above earlier ones;
     * headerLayout exists only after onCreate.
     */
    public void addHeaderView(int resid) {
        View view = getLayoutInflater().inflate(resid, headerLayout, false);
        headerLayout.addView(view,0);
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    @Override
    public void onMangaClick(MangaInfo mangaInfo) {
        //Do Nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (orientation != newConfig.orientation) {
            // The column count comes from resources, so it matches the new orientation.
            gridView.setNumColumns(getResources().getInteger(R.integer.center_cols_hd));
            this.orientation = newConfig.orientation;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_net_manga_grid);

        orientation = getResources().getConfiguration().orientation;

        title = getIntent().getStringExtra("title");
        funcId = getIntent().getIntExtra("func", 0);
        param = getIntent().getStringExtra("param");

        gridView = (HDViewNetMangaGrid) findViewById(R.id.viewNetGrid);
        gridView.bindAdapter(null);
        gridView.setIViewNetBaseGrid(this);

        contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
        headerLayout = (LinearLayout)findViewById(R.id.headerLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        gridView.release();
    }

    @Override
    public Object getMangaPage(int page) {
        // The base returns null, which subclasses replace with a real page result.
        return null;
    }
}
