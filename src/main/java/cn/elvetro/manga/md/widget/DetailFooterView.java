/*
 * Footer of a manga detail page: it passes author links to a link view and builds one card per
 * recommended manga in a horizontal group. Each card stores the manga id as its tag, and one
 * shared listener reads that tag on click to open that manga and report the recommendation click
 * together with the host manga id kept from setData.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.UserBrief;
import cn.elvetro.manga.md.model.comic.Comic;
import cn.elvetro.manga.ui.R;

import app.stat.event.DetailFooterRecommendEvent;
import app.support2.ScreenUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DetailFooterView extends LinearLayout {

  @BindView(R.id.dfv_tv_title) TextView titleTv;
  @BindView(R.id.dfv_ll_content) LinearLayout groupLayout;
  @BindView(R.id.dfv_dlv_link) DetailLinkView linkMoreView;
  private TagClickListener clickListener = new TagClickListener();
  /**
   * The manga whose page hosts this footer; the click listener sends it with the clicked id.
   */
  private int mangaId;

  public DetailFooterView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.detail_footer_view, this);
    ButterKnife.bind(this);
  }

  public void setData(int mangaId, List<Comic> mangaList, List<UserBrief> links) {
    this.mangaId = mangaId;
    // Links are passed on before the empty check, so they are set even when no recommendations are
    // shown.
    linkMoreView.setLinks(mangaId, links);
    // Clearing first lets setData be called again without cards piling up from earlier calls.
    groupLayout.removeAllViews();
    if (mangaList.isEmpty()) {
      titleTv.setVisibility(GONE);
      groupLayout.setVisibility(GONE);
      return;
    }
    titleTv.setVisibility(VISIBLE);
    groupLayout.setVisibility(VISIBLE);
    for (int i = 0, size = mangaList.size(); i < size; i++) {
      Comic comic = mangaList.get(i);
      // Inflating with the group as parent but not attaching gives the card
      // LinearLayout.LayoutParams, which the cast below relies on.
      View tagView = LayoutInflater.from(getContext())
          .inflate(R.layout.detail_footer_view_manga_card, groupLayout, false);
      View card = tagView.findViewById(R.id.dfvm_cv_card);
      card.setOnClickListener(clickListener);
      // Stores the id as a boxed Integer; TagClickListener unboxes it with an (int) cast.
      card.setTag(comic.id);
      SimpleDraweeView coverSdv = tagView.findViewById(R.id.dfvm_sdv_cover);
      coverSdv.setImageURI(comic.cover);
      TextView nameTv = tagView.findViewById(R.id.name);
      nameTv.setText(comic.name);
      TextView authorTv = tagView.findViewById(R.id.dfvm_tv_author);
      authorTv.setText(comic.author);
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) tagView.getLayoutParams();
      // Every card except the first gets a 5 dp left margin, giving gaps only between cards.
      if (i != 0) {
        layoutParams.leftMargin = ScreenUtil.dpToPx(5f, getContext());
      }
      groupLayout.addView(tagView);
    }
  }

  private class TagClickListener implements OnClickListener {
    @Override public void onClick(View v) {
      // The view is a card whose tag was set in setData, so the tag is this card's manga id.
      int mangaId = (int) v.getTag();
      ActivityMangaDetail.start(getContext(), mangaId, 40, "");
      new DetailFooterRecommendEvent(mangaId, DetailFooterView.this.mangaId).send();
    }
  }
}
