package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.manga.logic.ChapterItem;

import java.util.ArrayList;

/**
 * The rows of the download list screen (a manga's logo, title and state) and the cells of the
 * detail screen's download panel (a chapter, tapped to pick it for download).
 */
class DownloadAdapter extends BaseAdapter {
    ActivityDownload activity;
    ViewDetailDownload panel;

    DownloadAdapter(ActivityDownload activity) {
        this.activity = activity;
    }

    DownloadAdapter(ViewDetailDownload panel) {
        this.panel = panel;
    }

    private ArrayList items() {
        return activity != null ? activity.items : panel.items;
    }

    @Override
    public int getCount() {
        return items() == null ? 0 : items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return activity != null ? getMangaView(position, convertView, parent) : getChapterView(position, convertView);
    }

    /**
     * The tags let the screen find the row and the logo of a manga again (refreshItemView,
     * onImageLoaded).
     */
    private View getMangaView(int position, View convertView, ViewGroup parent) {
        DownloadItem item = (DownloadItem) activity.items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_download_manga, parent, false);
        }
        convertView.setTag(String.format("layout_%d", item.mangaId));
        ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
        logo.setTag(String.format("logo_%d", item.mangaId));
        logo.setImageBitmap(activity.imageCache.getBitmap(item.mangaId));
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        TextView states = (TextView) convertView.findViewById(R.id.states);
        states.setText(item.stateText);
        states.setTextColor(activity.getResources().getColor(item.status == 6 ? R.color.T1 : R.color.T2));
        return convertView;
    }

    /**
     * As in selectAll, only a chapter whose download state is 0 can be picked.
     */
    private View getChapterView(int position, View convertView) {
        final ChapterItem item = (ChapterItem) panel.items.get(position);
        TextView cell = convertView == null ? new TextView(panel.getContext()) : (TextView) convertView;
        cell.setText(item.title);
        cell.setBackgroundResource(panel.selected.get(item.id) != null ? R.drawable.bg_buka_button_selected : R.drawable.bg_buka_button);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterState state = (ChapterState) panel.downloadInfos.get(item.id);
                if (state == null || state.state != 0) {
                    return;
                }
                if (panel.selected.remove(item.id) == null) {
                    panel.selected.put(item.id, true);
                    panel.totalSize += item.size;
                } else {
                    panel.totalSize -= item.size;
                }
                notifyDataSetChanged();
                if (panel.listener != null) {
                    panel.listener.onSelectionChanged(panel.selected.size(), panel.totalSize);
                }
            }
        });
        return cell;
    }
}
