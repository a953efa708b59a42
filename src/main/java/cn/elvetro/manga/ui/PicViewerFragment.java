package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.elvetro.manga.logic.PictureLoader;

/**
 * The pictures of a goods page in full, one at a time from "start_index" of "pic_urls"; a tap
 * shows the next one. The page's loader gives the pictures by index, and the page hands each one
 * that arrives on through setImage.
 */
public class PicViewerFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "PicViewerFragment";

	private PictureLoader bitmapLoader;
	private String[] picUrls;
	private int index;
	private ImageView imageView;

	public void setBitmapLoader(PictureLoader bitmapLoader) {
		this.bitmapLoader = bitmapLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		picUrls = getArguments().getStringArray("pic_urls");
		index = getArguments().getInt("start_index", 0);

		imageView = new ImageView(inflater.getContext());
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(this);
		showPicture();
		return imageView;
	}

	private void showPicture() {
		Bitmap bitmap = bitmapLoader.getBitmap(index);
		imageView.setImageBitmap(bitmap);
		if (bitmap == null) {
			bitmapLoader.enqueue(index, picUrls[index]);
		}
	}

	public void setImage(int index, Bitmap bitmap) {
		if (imageView != null && index == this.index) {
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View view) {
		index = (index + 1) % picUrls.length;
		showPicture();
	}
}
