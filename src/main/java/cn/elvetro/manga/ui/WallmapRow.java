package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One row of the wall map: its pictures side by side, each reporting a tap to the listener.
 */
class WallmapRow
{
	final int type;
	PictureInfo[] pictures;
	WallmapItemListener listener;
	private LinearLayout layout;
	private ImageView[] imageViews;

	WallmapRow(Context context, int type, PictureInfo[] pictures, WallmapItemListener listener)
	{
		this.type = type;
		this.pictures = pictures;
		this.listener = listener;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		imageViews = new ImageView[pictures == null ? 0 : pictures.length];
		for (int i = 0; i < imageViews.length; i++)
		{
			final PictureInfo picture = pictures[i];
			imageViews[i] = new ImageView(context);
			imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (WallmapRow.this.listener != null)
						WallmapRow.this.listener.onWallmapItemSelected(WallmapRow.this.type, picture.id, picture.title);
				}
			});
			layout.addView(imageViews[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}

	final View getView()
	{
		return layout;
	}

	final void setBitmap(int index, Bitmap bitmap)
	{
		if (imageViews != null && index < imageViews.length)
			imageViews[index].setImageBitmap(bitmap);
	}

	final void release()
	{
		layout.removeAllViews();
		imageViews = null;
		listener = null;
	}
}
