/*
 * Hosts FragmentVipTasks under a toolbar, requires a login before the tasks are used, and tints
 * the background from the fragment's banner image. The fragment reports banner changes to
 * onBannerChanged, which loads a palette whose result arrives in onPaletteReady or onPaletteFailed
 * and becomes a top-to-bottom gradient. Task changes set needRefresh, which is posted as a sticky
 * Flagged event when the activity is destroyed.
 */
package cn.elvetro.manga.download.activity;

import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.fragment.FragmentVipTasks;
import cn.elvetro.manga.md.model.values.Flagged;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

import app.support.ImageRequest2;

public class ActivityVipTasks extends BukaTranslucentFragmentActivity implements FragmentVipTasks.OnTasksChangedListener,
		ImageRequest2.PaletteCallback {
	public static final int DEFAULT_FLAGS;
	private boolean needRefresh;
	private FragmentVipTasks tasksFragment;
	private Toolbar toolbar;

	private View contentContainer;

	static {
		DEFAULT_FLAGS = 0;
	}

	public ActivityVipTasks() {
		super();
		needRefresh = false;
	}

	/**
	 * Fades from the palette's muted color, or the dark primary color when there is no palette, to
	 * fully transparent at the bottom.
	 */
	private void applyPaletteBackground(Palette palette) {
		int color = getResources().getColor(R.color.color_primary_material_dark);
		if (palette != null) {
			color = palette.getMutedColor(color);
		}
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, 0 });
		gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		contentContainer.setBackgroundDrawable(gradient);
	}

	@Override
	public void onPaletteReady(Palette palette) {
		applyPaletteBackground(palette);
	}

	@Override
	public void onPaletteFailed() {
		applyPaletteBackground(null);
	}

	/**
	 * Only records that tasks changed; the flag is published in onDestroy.
	 */
	@Override
	public void onTasksChanged() {
		this.needRefresh = true;
	}

	/**
	 * Pushes the toolbar down by the top inset so it clears the inset area.
	 */
	@Override
	public void onInsetsChanged(int left, int top, int right, int bottom) {
		((RelativeLayout.LayoutParams) this.toolbar.getLayoutParams()).topMargin = top;
		this.toolbar.requestLayout();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 101 is the login started from showLoginDialog: success reloads the fragment,
		// anything else closes the screen.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				tasksFragment.reloadData();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_tasks);

		setFitEnabled(true);

		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				ActivityVipTasks.this.finish();
			}

		});

		final int chapterIndex = this.getIntent().getIntExtra("id", 0);

		findViewById(R.id.comic_cover);
		contentContainer = findViewById(R.id.content_container);

		final FragmentManager fm = getSupportFragmentManager();
		final String tag = FragmentVipTasks.TAG;

		// After recreation the fragment manager already holds the fragment under its tag, so it is
		// reused rather than added a second time.
		this.tasksFragment = (FragmentVipTasks) fm.findFragmentByTag(tag);
		if (this.tasksFragment == null) {
			final Bundle args = new Bundle();
			// The intent's "id" extra is forwarded to the fragment together with its loading
			// options.
			args.putInt("id", chapterIndex);
			args.putBoolean("swipe_to_refresh", true);
			args.putInt("loading_type", 2);
			args.putBoolean("show_error_box", true);
			args.putBoolean("show_empty_view", true);
			this.tasksFragment = new FragmentVipTasks();
			this.tasksFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, this.tasksFragment, tag)
					.commit();
		}

		// The fragment is added before the login check, so it exists when a successful login asks
		// it to reload.
		if (!UserManager.getInstance().isLoginValid()) {
			showLoginDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().postSticky(new Flagged(needRefresh));
	}

	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(R.string.dialog_title_warning);
		builder.setMessage(R.string.vip_tasks_need_login);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityUserLogin.startForResult(ActivityVipTasks.this, 101);
			}

		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityVipTasks.this.finish();
			}

		});
		// Not cancelable, so the user must pick login or leave.
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public void onBannerChanged(final String url) {
		final ImageRequest2 request = new ImageRequest2(url, this);
		request.loadPalette();
	}

}
