/*
 * Abstract base for an HD grid of online manga. It inflates a layout whose back button is titled
 * from the "title" argument, registers itself as the HDViewNetMangaGrid's grid and load callbacks,
 * and starts the first refresh. Manga taps go to an optional OnMangaSelectedListener, and the back
 * button goes to onBackClick, which, like the load hooks, does nothing here so subclasses can
 * override it. The column count comes from an integer resource and is reapplied when the
 * orientation changes. The grid is released when the view is destroyed.
 */
package cn.elvetro.manga.ui.hd;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.ui.R;

public abstract class FragmentNetMangaGrid extends BukaHDBaseFragment implements
        HDViewNetMangaGrid.GridCallback, HDViewAsyncBaseGrid.LoadCallback, View.OnClickListener {
    protected HDViewNetMangaGrid mangaGrid;
    protected String title = "";
    public interface OnMangaSelectedListener {
        void onMangaSelected(MangaInfo manga);
    }
    private OnMangaSelectedListener mangaSelectedListener;
    /**
     * Starts as UNDEFINED, so the first configuration change that carries a defined orientation
     * reapplies the column count, even if it matches the orientation at creation.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void onMangaClick(MangaInfo manga) {
        if (mangaSelectedListener != null) {
            mangaSelectedListener.onMangaSelected(manga);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackClick();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            // The resource is read again here so the value matching the new configuration is used.
            mangaGrid.setNumColumns(getResources().getInteger(R.integer.hd_manga_grid_columns));
            orientation = newConfig.orientation;
        }
    }

    protected void onBackClick() {
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onEmptyResult() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("title")) {
                // Without this argument, title keeps its empty default and the back button shows
                // no text.
                title = extras.getString("title");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_net_manga_grid, container, false);

        Button backBt = (Button) v.findViewById(R.id.button_back);
        backBt.setText(title);
        backBt.setOnClickListener(this);

        mangaGrid = (HDViewNetMangaGrid) v.findViewById(R.id.gridview);
        // The adapter passed in is ignored; the grid makes its own. onEmptyResult is where a
        // subclass can react to an empty grid.
        mangaGrid.bindAdapter(null);
        mangaGrid.setIViewNetBaseGrid(this);
        mangaGrid.setViewAsyncGridListener(this);
        mangaGrid.setNumColumns(getActivity().getResources().getInteger(R.integer.hd_manga_grid_columns));
        mangaGrid.refresh();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after release keeps a second onDestroyView from releasing the same
        // grid again.
        if (mangaGrid != null){
            mangaGrid.release();
            mangaGrid = null;
        }
    }

    public void setOnMangaSelectedListener(OnMangaSelectedListener listener) {
        mangaSelectedListener = listener;
    }
}
