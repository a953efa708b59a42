/*
 * Switches the picture picker to the album tapped in the album list.
 */
package cn.elvetro.manga.download.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.elvetro.manga.md.model.album.AlbumBucket;

class SelectPicItemClickListener implements AdapterView.OnItemClickListener {
    final ActivitySelectPic picker;

    SelectPicItemClickListener(ActivitySelectPic picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        AlbumBucket album = this.picker.albums.get(position);
        album.selected = true;
        for (int i = 0; i < this.picker.albums.size(); i++) {
            if (i != position) {
                this.picker.albums.get(i).selected = false;
            }
        }
        this.picker.albumAdapter.notifyDataSetChanged();
        this.picker.bucketName.setText(this.picker.albums.get(position).name);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the previous index was 2 and album 5 is tapped, album 2 is cleared, and
                // selectedAlbumIndex becomes 5 with album 5's items shown.
                SelectPicItemClickListener.this.picker.albums.get(SelectPicItemClickListener.this.picker.selectedAlbumIndex).selected = false;
                SelectPicItemClickListener.this.picker.albums.get(position).selected = true;
                SelectPicItemClickListener.this.picker.items = SelectPicItemClickListener.this.picker.albums.get(position).items;
                SelectPicItemClickListener.this.picker.selectedAlbumIndex = position;
                SelectPicItemClickListener.this.picker.picAdapter.notifyDataSetChanged();
                SelectPicItemClickListener.this.picker.hideAlbumList();
            }
        }, 100L);
        // This runs before the delayed runnable, so selectedAlbumIndex still holds the previous
        // album here.
        this.picker.saveSelectedAlbum();
    }
}
