/*
 * Shows a user's favorite manga in a dialog-sized window and opens a manga's detail screen when
 * one is chosen. The user id and name come from intent extras and are passed to a
 * FragmentUserFavoriteGrid. The grid's selection callback builds a detail intent from the chosen
 * manga's fields. The window is sized on creation and again on each orientation change.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import app.support2.IntRange;
import cn.elvetro.manga.logic.MangaInfo;
import app.util.BukaUtils;

public class HDActivityUserFavoriteGrid extends BukaHDBaseFragmentActivity {
    /**
     * Orientation the window was last sized for.
     */
    private int orientation;
    private MangaSelectListener favoriteListener = new MangaSelectListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493085);

        orientation = getResources().getConfiguration().orientation;

        applyWindowSize();
        int uid = getIntent().getIntExtra("uid", 0);
        String title = getIntent().getStringExtra("username");

        if (uid <= 0)
            finish();

        FragmentUserFavoriteGrid fragment = new FragmentUserFavoriteGrid();
        Bundle arguments = new Bundle();
        arguments.putInt("uid", uid);
        // The name that arrived as "username" is passed on under "title".
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        fragment.setListener(favoriteListener);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A non-null savedInstanceState means the fragment manager has already restored the grid,
        // so adding one here would stack a second grid.
        if (savedInstanceState != null) {
            // A recreated activity keeps the restored grid, which only needs its listener again.
            ((FragmentUserFavoriteGrid) fragmentManager.findFragmentById(2131296579)).setListener(favoriteListener);
            return;
        }
        fragmentManager.beginTransaction()
                .add(2131296579, fragment)
                .commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            applyWindowSize();
            orientation = newConfig.orientation;
        }
    }

    private void applyWindowSize() {
        // The IntRange's min becomes the width and its max the height.
        IntRange displayRange = BukaUtils.computeDialogSize(this, 450);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = displayRange.min;
        wl.height = displayRange.max;
        getWindow().setAttributes(wl);
    }

    class MangaSelectListener implements FragmentUserFavoriteGrid.FavoriteGridListener {
        final HDActivityUserFavoriteGrid activity = HDActivityUserFavoriteGrid.this;

        @Override
        public void onMangaSelected(MangaInfo manga) {
            // A null manga is ignored.
            if (manga != null) {
                Intent intent = new Intent();
                intent.setClass(HDActivityUserFavoriteGrid.this, HDActivityMangaDetail.class);
                intent.putExtra("mid", manga.mid);
                intent.putExtra("mname", manga.name);
                intent.putExtra("author", manga.author);
                intent.putExtra("cover", manga.logoPath);
                intent.putExtra("rate", manga.rate);
                // finished is true only when the manga's finish field is exactly 1.
                intent.putExtra("finished", manga.finish == 1);

                startActivity(intent);
            }
        }
    }
}
