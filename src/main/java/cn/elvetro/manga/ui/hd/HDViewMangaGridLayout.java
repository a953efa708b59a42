/*
 * Lays out manga entries as grid cells, inflating one view per position from the array given to
 * `setMangas`. Each cell shows a title and update text chosen by the manga's type and finish
 * state, a five-star rating, a divider, and a logo loaded through the logo loader. A tap reads the
 * cell's position tag and opens `HDActivityMangaDetail` with that manga's fields as extras. Both
 * the grid listener and the logo loader are cast to `HDViewMainRecom`, so callers must pass that
 * view.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.elvetro.manga.logic.Marker2;
import cn.elvetro.manga.logic.MangaInfo;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HDViewMangaGridLayout extends HDViewBaseGridLayout {

    /**
     * Has no methods; the click handler uses the registered listener only as an `HDViewMainRecom`.
     */
    public interface MangaGridListener {

    }

    class MangaItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the position set in `getItemView`.
            int position = (int) v.getTag();
            MangaInfo mangaInfo = mangas.get(position);
            if (mangaInfo != null && listener != null) {
                // The listener supplies the context for starting the activity; a listener of any
                // other type throws a ClassCastException here.
                FrameLayout layout = (HDViewMainRecom) listener;
                Intent intent = new Intent();
                intent.setClass(layout.getContext(), HDActivityMangaDetail.class);
                intent.putExtra("mid", mangaInfo.mid);
                intent.putExtra("mname", mangaInfo.name);
                intent.putExtra("author", mangaInfo.author);
                intent.putExtra("cover", mangaInfo.cover);
                intent.putExtra("rate", mangaInfo.rate);
                // The extra is true only when `finishState` is exactly 1.
                intent.putExtra("finished", mangaInfo.finishState == 1);
                layout.getContext().startActivity(intent);
            }
        }
    }

    private List<MangaInfo> mangas = new ArrayList<>();
    private List<View> itemViews = new ArrayList<>();
	private MangaItemClickListener clickListener;
	private MangaGridListener listener;
	private Marker2 logoLoader;


	public HDViewMangaGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickListener = new MangaItemClickListener();
	}

	@Override
	protected View getItemView(int position) {

		// Returns the stored view when the position falls within `itemViews`; otherwise it builds
		// a new cell.
		if (position >= 0 && position < itemViews.size())
			return itemViews.get(position);
		
		MangaInfo mangaInfo = mangas.get(position);
		View v = LayoutInflater.from(getContext()).inflate(2131493113, null);
		ImageView logo = v.findViewById(R.id.logo);
		TextView name = v.findViewById(R.id.name);
		TextView author = v.findViewById(R.id.author);
		TextView updateInfo = v.findViewById(R.id.update_info);
		RatingBar starGrade = v.findViewById(R.id.star_grade);
        View divider = v.findViewById(R.id.divider);

		String mangaTitle = mangaInfo.name;
		String displayText = mangaInfo.updateText;
		// Type 0 finished: a formatted title and a fixed text. Type 0 unfinished: formatted update
		// text. Type 1: a formatted title. Any other type: the raw name and update text.
		if (mangaInfo.type == 0) {
			if(mangaInfo.finishState == 1){
				mangaTitle = String.format(getContext().getString(2131690157), mangaInfo.name);
				displayText = getContext().getString(2131690199);
			} else {
				displayText = String.format(getContext().getString(2131690267), mangaInfo.updateText);
			}
		} else if (mangaInfo.type == 1) {
			mangaTitle = String.format(getContext().getString(2131689968), mangaInfo.name);
		}

		name.setText(Html.fromHtml(mangaTitle));
		author.setText(mangaInfo.author);
		updateInfo.setText(displayText);

		starGrade.setNumStars(5);
		// Maps `rate` onto five stars; for example, a rate of 90 shows 4.5 stars.
		starGrade.setRating(mangaInfo.rate / 20.0F);
		int totalItems = mangas.size();
		// Hides the divider on the last shown row. With 2 lines × 3 columns and 10 mangas,
		// paddingCount is 6, so positions 3–5 (row 1) hide it. With 4 mangas, only position 3
		// does.
		int paddingCount = getMaxLine() * getNumColumns();
		if (paddingCount > totalItems) {
			paddingCount = totalItems;
		}

		if (position / getNumColumns() == (paddingCount - 1) / getNumColumns()) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}

		if (logoLoader != null) {
			((HDViewMainRecom) logoLoader).loadLogo(mangaInfo.mid, mangaInfo.cover, logo);
		}

		v.setTag(position);
		v.setOnClickListener(clickListener);
		return v;
	}

	@Override
	protected int getLength() {
		return this.mangas.size();
	}
	
	public void setLoadLogo(Marker2 loader) {
		logoLoader = loader;
	}

	public void setMangaGridLayoutListener(MangaGridListener l) {
		listener = l;
	}
	
	/**
	 * Replaces all entries and rebuilds the rows.
	 */
	public void setMangas(MangaInfo[] mangas) {
		this.mangas.clear();
		Collections.addAll(this.mangas, mangas);
		rebuildRows();
	}
}
