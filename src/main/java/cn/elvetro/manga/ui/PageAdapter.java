package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The local reader gallery's pages: each position gets an image view (tag "pic" + position,
 * disabled until its bitmap arrives) over a loading view (tag "prog" + position), and asks the
 * gallery's loader for its page.
 */
class PageAdapter extends BaseAdapter {
	final ViewLocalReaderGallery gallery;

	PageAdapter(ViewLocalReaderGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_gallery_page, parent, false);
		ZoomImageView image = (ZoomImageView) page.findViewById(R.id.page_image);
		image.setTag(String.format("pic%d", position));
		image.setEnabled(false);
		ViewLoading loading = (ViewLoading) page.findViewById(R.id.page_loading);
		loading.setTag(String.format("prog%d", position));
		loading.bindViews();
		loading.showProgress();

		if (gallery.pageLoader != null)
			gallery.pageLoader.preload(position, position - gallery.centerPosition + 1);
		return page;
	}
}
