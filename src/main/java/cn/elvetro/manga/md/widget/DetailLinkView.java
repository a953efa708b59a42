/*
 * Builds a horizontally centred set of red 12sp text links for one manga: a fixed first link plus
 * one link per UserBrief passed to setLinks. Each TextView stores its position as a tag, and the
 * shared onClick reads that tag back. Tag -1 opens ActivityDeliverDetail for mangaId. A valid list
 * index opens ActivityWebView at that entry's avatar address, with mid appended, and uid too when
 * the login is valid.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.UserBrief;
import cn.elvetro.manga.ui.ActivityDeliverDetail;
import cn.elvetro.manga.ui.ActivityWebView;

import ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailLinkView extends LinearLayout implements View.OnClickListener {
    /**
     * This class's own copy of the last accepted list; onClick indexes into it, so it must stay in
     * step with the children's tags.
     */
    private List<UserBrief> links = new ArrayList<>();
    private int horizontalPadding;
    private int mangaId;
    private int verticalPadding;

    public DetailLinkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ScreenUtil.dpToPx(16.0f, getContext());
        ScreenUtil.spToPx(12.0f, getContext());
        ScreenUtil.dpToPx(20.0f, getContext());
        // Pixel sizes from dimension resources, used as the padding on each link.
        this.horizontalPadding = getResources().getDimensionPixelSize(R.dimen.detail_link_view_spacing_horizontal);
        this.verticalPadding = getResources().getDimensionPixelSize(R.dimen.detail_link_view_spacing_vertical);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * index becomes the tag that onClick reads; -1 is reserved for the fixed first link.
     */
    private TextView createLinkView(int index, String name) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setPadding(this.horizontalPadding, this.verticalPadding, this.horizontalPadding, this.verticalPadding);
        textView.setText(name);
        textView.setTextColor(getResources().getColor(R.color.text_size_small_red));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        textView.setIncludeFontPadding(false);
        textView.setOnClickListener(this);
        textView.setTag(Integer.valueOf(index));
        return textView;
    }

    public void setLinks(int mangaId, List<UserBrief> list) {
        // A mangaId of zero or less, or a null list, leaves the links, views and mangaId
        // unchanged. An empty list still rebuilds and leaves only the fixed link.
        if (mangaId > 0 && list != null) {
            this.mangaId = mangaId;
            // The elements are copied into this list, so later changes to the caller's list cannot
            // shift the indices stored in the tags.
            this.links.clear();
            this.links.addAll(list);
            // Old children are removed so the tags restart. For a list of two, the children get
            // tags -1, 0 and 1.
            removeAllViews();
            addView(createLinkView(-1, getResources().getString(R.string.link_page_title)));
            for (int i = 0; i < this.links.size(); i++) {
                addView(createLinkView(i, this.links.get(i).name));
            }
        }
    }

    @Override
    public void onClick(View view) {
        String format;
        // Every child was tagged with an Integer in createLinkView, so this cast holds for views
        // this class created.
        int index = ((Integer) view.getTag()).intValue();
        String title = "";
        if (index == -1) {
            // The fixed link's title string is also sent as the key_manga_name extra.
            title = getResources().getString(R.string.link_page_title);
            Context context = getContext();
            int i = this.mangaId;
            int defaultResult = ActivityDeliverDetail.defaultResult;
            Intent intent = ActivityLauncher.newIntent(context, ActivityDeliverDetail.class, "key_manga_id", i);
            intent.putExtra("key_manga_name", title);
            context.startActivity(intent);
        } else if (index >= 0 && index < this.links.size()) {
            UserBrief userBrief = this.links.get(index);
            String name = userBrief.name;
            String avatarUrl = userBrief.avatar;
            if (UserManager.getInstance().isLoginValid()) {
                // With base address A, mangaId 7 and uid 42, this gives A?mid=7&uid=42; without a
                // valid login it gives A?mid=7.
                format = String.format(Locale.getDefault(), "%s?mid=%d&uid=%d", avatarUrl, Integer.valueOf(this.mangaId), Integer.valueOf(UserManager.getInstance().getUser().getUid()));
            } else {
                format = String.format(Locale.getDefault(), "%s?mid=%d", avatarUrl, Integer.valueOf(this.mangaId));
            }
            Intent intent = new Intent(getContext(), ActivityWebView.class);
            intent.putExtra("key_flag", 0);
            intent.putExtra("key_title", name);
            intent.putExtra("key_url", format);
            getContext().startActivity(intent);
        }
    }
}
