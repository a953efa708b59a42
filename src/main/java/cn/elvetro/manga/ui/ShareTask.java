package cn.elvetro.manga.ui;

import android.widget.Toast;

import java.io.IOException;
import java.io.RandomAccessFile;

import app.support.ImageLoader;
import app.support2.ThreadPoolTask;

/**
 * Reads the snapshot and hands it with the text to the channel's app (3 QQ, 4 Weibo, 5 WeChat);
 * the channel's token and secret were checked by the screen before.
 */
class ShareTask extends ThreadPoolTask<Void, Void, byte[]> {
	final ActivitySnapshotShare activity;
	final String token;
	final String secret;
	final String message;
	final String picPath;
	final String picName;

	ShareTask(ActivitySnapshotShare activity, String token, String secret, String message, String picPath, String picName) {
		this.activity = activity;
		this.token = token;
		this.secret = secret;
		this.message = message;
		this.picPath = picPath;
		this.picName = picName;
	}

	void executeTask(Void... params) {
		executeOnThreadPool(params);
	}

	@Override
	protected void onPreExecute() {
		activity.sendButton.setEnabled(false);
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		try {
			RandomAccessFile file = new RandomAccessFile(picPath, "r");
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			file.close();
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(byte[] data) {
		activity.sendButton.setEnabled(true);
		if (data == null) {
			Toast.makeText(activity, R.string.qq_share_no_image, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (activity.oauthType) {
			case 3:
				ImageLoader.shareToQq(activity, null, message, null, picPath, 5);
				break;
			case 4:
				ImageLoader.shareToWeibo(activity, null, message, null, data);
				break;
			case 5:
				ImageLoader.shareToWeixin(activity, null, message, null, picPath, null, data, null, 12, false);
				break;
			default:
				Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
