/*
 * A dialog that fetches and shows one chapter's details: cover, title with tag icon, author,
 * chapter number and intro. showManga clears the views and runs MangaInfoLoadTask on a thread
 * pool. Its result shows an error in the loading box, dismisses the dialog with a toast when no
 * detail comes back, or fills the views through showMangaInfo. The cover is loaded keyed by
 * chapter id, and onBitmapLoaded ignores other keys. Dismissing cancels the task and clears queued
 * image loads, and a retry from the loading box reloads.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.support2.ReplyTextParser;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.ComicDetail;
import cn.elvetro.manga.logic.ItemResult;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PictureLoader;

import com.huawei.android.hms.base.R;

import ui.ActivityLauncher;

public class MangaInfoDialog extends ResizableDialog implements HDViewLoadingBox.LoadingBoxListener, PictureLoader.BitmapListener {

	private HDViewLoadingBox loadingBox;

	private int mangaId;
	private int chapterId;

	// data
	private ComicDetail mangaInfo;
	private PictureLoader imageLoader;

	// async task
	private MangaInfoLoadTask loadTask;

	/**
	 * Cleared when each load starts and set only after details are shown; showManga uses it to
	 * skip repeating a load.
	 */
	private boolean infoLoaded = false;
	/**
	 * Caps the width in getContentWidth; MAX_VALUE means no cap.
	 */
	private int maxWidth = Integer.MAX_VALUE;
	private Drawable tagIcon;
	
	private ImageView coverView;
	private TextView titleView;
	private TextView authorView;
	private TextView introView;
	private TextView countView;

	private ReplyTextParser richTextHelper = new ReplyTextParser();
	
	public MangaInfoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_manga_info);
		
		tagIcon = getContext().getResources().getDrawable(R.drawable.buka_icon_tag);

		coverView = (ImageView)findViewById(R.id.logo);
		titleView = (TextView)findViewById(R.id.title);
		authorView = (TextView)findViewById(R.id.author_details);
		countView = (TextView)findViewById(R.id.subscribe_text);
		introView = (TextView)findViewById(R.id.intro_details);
		
		introView.setMovementMethod(LinkMovementMethod.getInstance());
		introView.setFocusable(false);
		introView.setClickable(false);
		introView.setLongClickable(false);
		
		// loading box
		loadingBox = (HDViewLoadingBox) findViewById(R.id.loading_box);
		loadingBox.setViewLoadingBoxListener(this);
		// The loading box gets a fixed 50dp height at full width inside the dialog.
		ViewGroup.LayoutParams params = loadingBox.getLayoutParams();
		params.height = ScreenUtil.dpToPx(50, getContext());
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		loadingBox.setLayoutParams(params);
		loadingBox.setBackgroundColor(getContext().getResources().getColor(R.color.loading_box_dialog));

		// logo
		imageLoader = new PictureLoader();
		imageLoader.configure(1, this);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				
				if (loadingBox != null) {
					loadingBox.hide();
				}
					
				if (imageLoader != null) {
					imageLoader.clearTasks();
				}

			}});
	}

	class MangaInfoLoadTask extends ThreadPoolTask {
		@Override
		protected Object doInBackground(Object[] params) {
			MangaApi api = new MangaApi();
			// Parameters come from loadInfo as an Integer array holding the manga id and the
			// chapter id.
			Integer[] p = (Integer[]) params;
			
			return api.getDiscussDetail(p[0], p[1]);
		}

		@Override
		protected void onPostExecute(Object result) {
			ItemResult r = (ItemResult)result;
			super.onPostExecute(r);
			
			if (loadingBox != null) {
				loadingBox.hide();
			}

			// A null result or nonzero retCode keeps the dialog open with an error in the loading
			// box, so onRetry can load again.
			if (r == null || r.retCode != 0) {
				// network error
				if (loadingBox != null) {
					loadingBox.showError(0);
				}
				
				return;
			}
			
			// A successful reply without a detail closes the dialog. It shows the server message
			// if one is present, otherwise the not-found string.
			if (r.detail == null) {
				dismiss();

				String msg = TextUtils.isEmpty(r.msg) ? getContext().getString(R.string.msg_manga_info_not_found) : r.msg;
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			showMangaInfo(r.detail);
			infoLoaded = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (loadingBox != null) {
				loadingBox.showLoading();
			}
			
			infoLoaded = false;
		}
	}

	
	public void showManga(int mangaId, int chapterId) {
		// Skips reloading only for the same non-zero ids whose details are already loaded and
		// shown.
		if (this.mangaId != 0 && this.chapterId != 0 && this.mangaId == mangaId && this.chapterId == chapterId && mangaInfo != null && infoLoaded) {
			return;
		}
		
		this.mangaId = mangaId;
		this.chapterId = chapterId;
		
		coverView.setImageResource(R.drawable.buka_default);

		titleView.setText("");
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		authorView.setText("");
		countView.setText("");
		introView.setText("");
		
		loadInfo();
	}
	
	private void loadInfo() {
		// Cancels the previous task first, so only the newest request is current.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		
		loadTask = new MangaInfoLoadTask();
		loadTask.executeOnThreadPool(new Integer[]{mangaId, chapterId});
	}

	public void showMangaInfo(ComicDetail info) {
		mangaInfo = info;
		
		// The ids are taken from the detail so that onBitmapLoaded's check matches the chapterId
		// key used in enqueue below.
		mangaId = info.mangaId;
		chapterId = info.chapterId;
		
		coverView.setImageResource(R.drawable.buka_default);
		imageLoader.enqueue(chapterId, info.logoUrl);
		
		titleView.setText(info.title);
		titleView.setCompoundDrawablesWithIntrinsicBounds(info.tag.equals("")?null:tagIcon, null, null, null);
		
		authorView.setText(info.author);

		countView.setText(getContext().getString(R.string.msg_manga_chapter_index, info.chapterId));

		// When the subscribe count is non-zero, its formatted text is placed before the intro. A
		// positive richText value sends the intro through the reply parser.
		String intro = ActivityLauncher.newBuilder(info.subscribeCount == 0 ? "" : ActivityLauncher.newBuilder("").append(getContext().getString(R.string.discuss_subscribe, info.subscribeCount)).toString()).append(info.intro).toString();
		if (info.richText > 0) {
			introView.setText(richTextHelper.parse(intro));
		} else {
			introView.setText(intro);
		}
	}
	
	@Override
	protected int getContentWidth() {
		// Takes the smaller dialog size computed for 300, caps it at maxWidth, and subtracts 24dp
		// padding per side. For example, a 600px width with 24dp equal to 48px leaves 504px.
		int dialogWidth = BukaUtils.computeDialogSize(getContext(), 300).min;
		if (dialogWidth > maxWidth)
			dialogWidth = maxWidth;
		
		return dialogWidth - ScreenUtil.dpToPx(24, getContext()) * 2;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Cancels any running load and releases the image loader.
	 */
	public void release() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		if (loadingBox != null) {
			loadingBox.getClass();
		}

		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	@Override
	public void onBitmapLoaded(int dataId, Bitmap bitmap) {
		if (dataId != chapterId || bitmap == null)
			return;
		
		coverView.setImageBitmap(bitmap);
	}

	@Override
	public void onRetry(int type) {
		loadInfo();
	}
	
}
