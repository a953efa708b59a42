/*
 * Displays a short chapter preview for a detail page as a vertical stack. It shows a header for
 * the first chapter group, up to three rows of four chapter buttons, and a more button when
 * chapters remain. setDataSource rebuilds everything, while setLastChapter and setBaseColor only
 * restyle the buttons already built. Each button's look comes from styleChapterButton, which asks
 * the chapter listener for a state and checks the last-read id.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elvetro.manga.logic.ChapterGroup;
import cn.elvetro.manga.logic.ChapterItem;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewChapterRow;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NewDetailChapterView extends LinearLayout{
	/**
	 * Only the first group is drawn; extra groups just make the more button appear. It must hold
	 * at least one group, since every builder reads groups.get(0).
	 */
	private ArrayList<ChapterGroup> groups = new ArrayList<ChapterGroup>();
	/**
	 * Rows from the last rebuild, kept so refreshChapterStates can restyle their buttons without
	 * inflating again.
	 */
	private List<ViewChapterRow> chapterRows = new ArrayList<>();
	private ChapterClickListener chapterListener;
	//选中章节的背景颜色
	private int baseColor;
	/**
	 * Set once in the constructor and applied as left and right padding to every chapter button.
	 */
	private int padding = 0;
	//用来存储上次阅读的章节
	private int lastChapter = -1;
	private MoreChapterListener moreChapterListener;

	public interface MoreChapterListener {
		void onMoreChapterClick();
	}

	public NewDetailChapterView(Context context, AttributeSet attrs){
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		padding = ScreenUtil.dpToPx(4f, context);//计算4dp对应的像素
	}

	/**
	 * 样式化章节的按钮
	 * @param view 代表某个章节项的按钮
	 * @param isRead 是否已经阅读过
	 */
	private void styleChapterButton(int chapterId, Button view, boolean isRead) {
		//设置默认背景颜色
		view.setEnabled(true);
		// Resets to the normal look first, because refresh restyles existing buttons and one that
		// lost last-read or completed status must drop its old background.
		view.setBackgroundResource(R.drawable.bg_round_normal_32);
		view.setTextColor(getResources().getColor(R.color.item_normal));

		// Without a chapter listener the state is 0, so only the last-read highlight can apply;
		// the state is read when styling, so a listener set later takes effect on the next
		// refresh.
		int state = (chapterListener!=null)? chapterListener.getChapterState(chapterId) : 0;
		//检测是否是上次阅读的章节，设置选中背景
		if (lastChapter == chapterId) {
			// Last-read wins over completed: a chapter that is both gets the selected background.
			view.setBackgroundDrawable(getSelectedChapterBg());
			view.setTextColor(getResources().getColor(R.color.text_embed));
		}
		else if (state == 3) { //3: 已完成
			view.setBackgroundResource(R.drawable.bg_round_completed_32);
			view.setTextColor(getResources().getColor(R.color.item_completed));
		}
		view.setPadding(padding, 0, padding, 0);//设置其在水平方向左右各留出4dp的空白
	}

	//重新构建视图对象
	private void rebuildViews() {
		removeAllViews();
		addGroupHeader();//添加组头
		addChapterRows();//添加章节行
		if (hasMoreChapters()) {
			addMoreButton();
		}
	}

	private void addGroupHeader() {
		//传入的第二个参数代表deRoot是要附加到inflate的parent中
		//传入this，代表inflate的view会直接附加到当前的NewDetailChapterView中去
		View deRoot = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_grid_group, this);
		LinearLayout.LayoutParams deRootParams = (LinearLayout.LayoutParams)deRoot.getLayoutParams();
		deRootParams.topMargin = ScreenUtil.dpToPx(10f,  getContext());
		deRoot.setLayoutParams(deRootParams);

		//将文本取出放到title和text中
		TextView deTitle = (TextView)deRoot.findViewById(R.id.dtGroupTitle);   //第一行文本
		TextView deText = (TextView)deRoot.findViewById(R.id.dtGroupText);     //第二行文本
		ProgressBar deProg = (ProgressBar)deRoot.findViewById(R.id.dtProg);
		// While the first group checks for new chapters, the second line shows the checking text
		// with a visible spinner; otherwise it shows the group text and hides the spinner.
		deTitle.setText(groups.get(0).title);
		if (groups.get(0).checkingNew) {
			deText.setText(getContext().getString(R.string.chapterCheckingNew));
			deProg.setVisibility(View.VISIBLE);
		}else {
			deText.setText(groups.get(0).text);
			deProg.setVisibility(View.GONE);
		}
	}

	private void addChapterRows() {
		chapterRows.clear();
		ArrayList<ChapterItem> items = groups.get(0).chapters;
		//计算章节行数，每行4个，最多3行
		int rows = items.size() / 4 + (items.size() % 4 == 0? 0: 1);
		if (rows > 3)
			rows = 3;

		for (int row=0;row<rows;row++) {
			ViewChapterRow rowView = (ViewChapterRow)LayoutInflater.from(getContext()).inflate(R.layout.item_new_detail_grid, this, false);
			rowView.bindViews();
			for (int i=0;i< 4;i++) {
				int chapterKey = row*4+i;
				// Slots past the last chapter become INVISIBLE and keep their space, so a short
				// last row stays aligned; 10 chapters leave the third row's last two slots empty.
				ChapterItem chapter = (chapterKey>=0 && chapterKey<items.size())? items.get(chapterKey) : null;
				if (chapter != null) {
					rowView.buttons[i].setVisibility(VISIBLE);
					rowView.buttons[i].setText(chapter.title);
					// The stored ChapterItem is what refreshChapterStates reads back to restyle
					// the button.
					rowView.buttons[i].setTag(chapter);
					rowView.icons[i].setVisibility(chapter.isRead()? VISIBLE : INVISIBLE);
					styleChapterButton(chapter.id, rowView.buttons[i], chapter.isRead());
					// Copied into a final local so each click sends its own chapter id;
					// chapterListener is read at click time, so it can be set after building.
					final int chapterId = chapter.id;
					rowView.buttons[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (chapterListener != null)
								chapterListener.onChapterClick(chapterId);
						}
					});
				}
				else {
					rowView.buttons[i].setVisibility(INVISIBLE);
					rowView.icons[i].setVisibility(INVISIBLE);
				}
			}
			chapterRows.add(rowView);
			//因为继承了LinearLayout的，所以直接在这addView
			addView(rowView);
		}
	}

	private boolean hasMoreChapters() {
		// True when chapters go past the twelve preview slots or other groups exist; one group of
		// exactly 12 chapters shows no more button.
		return groups.get(0).chapters.size() > 12 ||
				groups.size() > 1;
	}

	private void addMoreButton() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_new_detail_more_chapter, this);
		// Looked up from this view, since inflating with this as root attaches the layout and
		// returns this view, not the inflated one.
		View btn = findViewById(R.id.more_chapter_layout);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreChapterListener != null) {
					moreChapterListener.onMoreChapterClick();
				}
			}
		});
	}

	private void refreshChapterStates(){
		if (chapterRows.size() > 0) {
			for (ViewChapterRow row:chapterRows) {
				for (int i=0;i< 4;i++) {
					// The visibility check skips invisible slots, whose tags may be unset or stale.
					if (row.buttons[i].getVisibility() == VISIBLE) {
						ChapterItem chapter = (ChapterItem)row.buttons[i].getTag();
						styleChapterButton(chapter.id, row.buttons[i], chapter.isRead());
					}
				}
			}
		}
	}

	private Drawable getSelectedChapterBg(){

		// baseColor 0 means no custom colour was set, so the drawable resource is used.
		if (this.baseColor == 0) {
			return getResources().getDrawable(R.drawable.bg_round_selected_32);
		}
		else {
			int corners = getResources().getDimensionPixelSize(R.dimen.new_detail_chapter_bt_corners);
			GradientDrawable normalBg = new GradientDrawable();
			normalBg.setCornerRadius(corners);
			normalBg.setColor(baseColor);

			// The pressed look is the base colour at alpha 192 of 255, a lighter shade of the same
			// colour.
			int alphaColor = Color.argb(192, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
			GradientDrawable pressedBg = new GradientDrawable();
			pressedBg.setCornerRadius(corners);
			pressedBg.setColor(alphaColor);

			StateListDrawable bg = new StateListDrawable();
			// The pressed state must come before the empty state set, because a StateListDrawable
			// uses the first match and the empty set matches every state.
			bg.addState(new int[]{ android.R.attr.state_pressed }, pressedBg);
			bg.addState(new int[]{}, normalBg);
			return bg;
		}
	}

	public void refresh() {
		refreshChapterStates();
	}

	public void setBaseColor(int color) {
		this.baseColor = color;
		// Only restyles existing buttons, so the last-read background is rebuilt with the new
		// colour.
		refresh();
	}

	public void setDataSource(ArrayList<ChapterGroup> groups) {
		this.groups = groups;
		rebuildViews();//更新数据之后，重新构建View
	}

	public void setIViewDetailGrid(ChapterClickListener listener) {
		chapterListener = listener;
	}

	public void setLastChapter(int lastChapter) {
		// Restyles in place without a rebuild, so it works whether called before or after
		// setDataSource.
		this.lastChapter = lastChapter;
		refresh();//刷新章节按钮的样式
	}

	public void setMoreChapterListener(MoreChapterListener listener) {
		moreChapterListener = listener;
	}
}
