package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * One row per backup of the reading records, named by its date.
 */
class FavBackupAdapter extends BaseAdapter {
    final ActivityFavBackup activity;

    FavBackupAdapter(ActivityFavBackup activity) {
        this.activity = activity;
    }

    /** The backup's date, its file name without ".rec". */
    static String getTitle(File file) {
        String name = file.getName();
        return name.substring(0, name.length() - ".rec".length());
    }

    @Override
    public int getCount() {
        return activity.favList == null ? 0 : activity.favList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.favList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getTitle((File) getItem(position)));
        return convertView;
    }
}
