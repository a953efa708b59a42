package cn.elvetro.manga.md.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.StatusNotifier;

/**
 * Shows the signed-in user's logo, which the user page posts as status 1, in its icon; without a
 * logo, or when it cannot be fetched, the icon stays as it is.
 */
class StatusListener implements StatusNotifier.StatusListener {
	final FragmentUser fragment;

	StatusListener(FragmentUser fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStatusChanged(int id, String value) {
		if (id != 1 || TextUtils.isEmpty(value)) {
			return;
		}
		new LogoTask(value).executeOnThreadPool();
	}

	private class LogoTask extends ThreadPoolTask<Void, Void, Bitmap> {
		private final String url;

		LogoTask(String url) {
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			InputStream in = FileUtil.openUrlStream(url);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && fragment.placeholderIcon != null) {
				fragment.placeholderIcon.setImageBitmap(bitmap);
			}
		}
	}
}
