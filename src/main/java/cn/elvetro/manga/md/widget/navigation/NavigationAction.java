/*
 * Implements the card view's presenter by turning its two actions into screen launches from the
 * context given at construction. The article action opens the article detail screen for the stored
 * manga id, type and title. The user action opens the user center for the stored user id.
 */
package cn.elvetro.manga.md.widget.navigation;

import android.content.Context;
import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityArticleDetail;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.md.widget.MangaInfoCardView;

public class NavigationAction implements MangaInfoCardView.Presenter
{
	private Context mContext;

	private int mUserId;

	private int mMangaId;
	private int mMangaType;
	private String mTitle;

	public NavigationAction(Context context, int userId, int mangaId, int mangaType, String title)
	{
		mContext = context;

		mUserId = userId;

		mMangaId = mangaId;
		mMangaType = mangaType;

		mTitle = title;
	}

	@Override
	public void openArticleDetail()
	{
		ActivityArticleDetail.start3(mContext, mMangaId, mMangaType, mTitle);
	}

	@Override
	public void openUserCenter()
	{
		Intent detailIntent = ActivityUserCenter.createIntent(mContext, mUserId);
		mContext.startActivity(detailIntent);
	}
}
