/*
 * Shows a site panel with an optional HTML notice, an optional tab title with its divider, and
 * site logos delivered through a bitmap callback. Each setter first checks that its view exists.
 * Given null or an empty string, a setter hides its section, so callers can clear a section with
 * either.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.BitmapCallback;

public class ViewStandbySite extends LinearLayout implements BitmapCallback{

	private RelativeLayout container;
	private final double ratio=0.41;
    private final int rowLimit=5;
    private final int columnLimit=5;
	private final int pageSize=10;
	private int currentPage=0;
	private int displayMode=2;
	private View tabDivider;
	private TextView tabTitleView;
	private TextView noticeView;
	private StandbySiteListener callback;
	private int maxCount=100;

	public ViewStandbySite(Context context) {
		super(context);
	}

	public ViewStandbySite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewStandbySite(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onLogoLoaded(int tag, Bitmap bmp) {
		if (container != null && bmp != null) {
			// Finds the image view whose tag equals the boxed integer logo tag; the callback is
			// ignored when the bitmap is null or there is no container.
			SiteImageView imgView = (SiteImageView)container.findViewWithTag(tag);
			if (imgView != null) {
				imgView.setImgBitmap(bmp);
			}
		}
	}

	public void setIViewStandbySite(StandbySiteListener callback) {
		this.callback = callback;
	}

	public void setNotice(String notice) {
		if (noticeView != null) {
			if (notice != null && notice.length() != 0) {
				// The notice is inserted as a format argument into a string resource, and the
				// result is parsed as HTML.
				noticeView.setText(Html.fromHtml(getContext().getString(R.string.standbysite_notice, notice)));
				noticeView.setVisibility(View.VISIBLE);
			} else {
				noticeView.setVisibility(View.GONE);
			}
		}
	}

	public void setTabTitle(String tabTitle) {
		if (tabTitleView != null) {
			if (tabTitle == null || tabTitle.length() == 0) {
				tabTitleView.setVisibility(View.GONE);
				// The divider is shown and hidden together with the title, so tabDivider must be
				// set whenever tabTitleView is.
				tabDivider.setVisibility(View.GONE);
			} else {
				tabTitleView.setText(tabTitle);
				tabTitleView.setVisibility(View.VISIBLE);
				tabDivider.setVisibility(View.VISIBLE);
			}
		}
	}
}
