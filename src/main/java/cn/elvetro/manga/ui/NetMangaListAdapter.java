package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cover and name of each manga of a ViewNetMangaList. The cover is tagged "logo_" plus the packed
 * key, which is how the list finds it when the cover is loaded.
 */
class NetMangaListAdapter extends BaseAdapter {
    final ViewNetMangaList list;

    NetMangaListAdapter(ViewNetMangaList list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.items.size();
    }

    @Override
    public Object getItem(int position) {
        return list.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((NetMangaItem) list.items.get(position)).mangaId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_list_item, parent, false);
        NetMangaItem item = (NetMangaItem) list.items.get(position);
        int key = list.makeKey(item.type, item.mangaId);
        ImageView cover = (ImageView) view.findViewById(R.id.cover);
        cover.setTag(String.format("logo_%d", Integer.valueOf(key)));
        cover.setImageBitmap(null);
        list.imageLoader.load(key, item.logoUrl);
        ((TextView) view.findViewById(R.id.title)).setText(item.name);
        return view;
    }
}
