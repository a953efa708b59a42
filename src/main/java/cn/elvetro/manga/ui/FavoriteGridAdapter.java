package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Cover and name of each favourite, in cells of the grid's item size. The cover is tagged
 * "favlogotag" plus the manga id, which is how the grid finds it when the cover is loaded.
 */
class FavoriteGridAdapter extends BaseAdapter {
    final ViewFavoriteGrid grid;
    final LayoutInflater inflater;

    FavoriteGridAdapter(ViewFavoriteGrid grid, Context context) {
        this.grid = grid;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return grid.items.size();
    }

    @Override
    public Object getItem(int position) {
        return grid.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.recom_list_item, parent, false);
        FavoriteItem item = (FavoriteItem) grid.items.get(position);
        ImageView cover = (ImageView) view.findViewById(R.id.cover);
        cover.setLayoutParams(new LinearLayout.LayoutParams(grid.itemWidth, grid.itemHeight));
        cover.setTag(String.format("favlogotag%d", Integer.valueOf(item.mangaId)));
        cover.setImageBitmap(null);
        ((TextView) view.findViewById(R.id.title)).setText(item.name);
        if (!grid.scrolling)
            grid.imageLoader.load(item.mangaId, item.coverUrl);
        return view;
    }
}
