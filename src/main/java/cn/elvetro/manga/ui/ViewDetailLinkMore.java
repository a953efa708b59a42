/*
 * Shows a centered horizontal row of tappable link labels for one manga, separated by thin
 * vertical lines, and opens the chosen link in ActivityWebView. setLinks stores the manga id,
 * copies the name/value pairs and rebuilds every child view. Each label carries its pair as a tag.
 * One shared LinkClickListener reads that tag and calls openWebLink, which builds the URL from the
 * pair's value, the stored manga id and, when the user is logged in, the user id.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.NameValue;
import cn.elvetro.manga.logic.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ViewDetailLinkMore extends LinearLayout {
    private int mangaId;
    private List<NameValue> linkItems = new ArrayList<>();
    private LinkClickListener clickListener = new LinkClickListener();
    /**
     * Pixel sizes are computed once from the context's display metrics in the constructor; the
     * separator height is in sp so it scales with the text size.
     */
    private int textPadding, separatorHeight, itemMargin;

    public ViewDetailLinkMore(Context context) {
        super(context);
        textPadding = ScreenUtil.dpToPx(10, context);
        separatorHeight = ScreenUtil.spToPx(13, context);
        itemMargin = ScreenUtil.dpToPx(20, context);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setLinks(int mangaId, List<NameValue> links) {
        // A non-positive id ignores the call completely, so the previous links and mangaId stay in
        // place.
        if (mangaId <= 0)
            return;

        this.mangaId = mangaId;
        linkItems.clear();
        linkItems.addAll(links);

        // Children are rebuilt in order, with a separator before every link except the first.
        // Three links give five children: link, separator, link, separator, link.
        removeAllViews();

        for (int i = 0; i < linkItems.size(); ++i) {
            if (i != 0) {
                // The separator sits in a centered wrapper that fills the row height, with the
                // same top margin as the labels, so the 1px line lines up with the text beside it.
                LinearLayout llItem = new LinearLayout(getContext());
                LayoutParams lpItem = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lpItem.topMargin = itemMargin;
                llItem.setLayoutParams(lpItem);
                llItem.setGravity(Gravity.CENTER);

                View separatorView = new View(getContext());
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(1, separatorHeight);
                separatorView.setLayoutParams(lps);
                separatorView.setBackgroundColor(getResources().getColor(R.color.trans_white2));

                llItem.addView(separatorView);
                addView(llItem);
            }

            NameValue nv = linkItems.get(i);
            TextView textView = new TextView(getContext());
            LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = itemMargin;
            textView.setLayoutParams(layoutParams);
            textView.setPadding(textPadding, textPadding, textPadding, textPadding);
            textView.setText(nv.key);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setIncludeFontPadding(false);
            textView.setOnClickListener(clickListener);
            // The tag is the only link between a label and its pair; the click listener reads the
            // key as the page title and the value as the base URL.
            textView.setTag(nv);

            addView(textView);
        }

    }

    static void openWebLink(ViewDetailLinkMore view, String title, String baseUrl) {
        String fullUrl;
        // With a valid login, mangaId 42 and uid 7 give base?mid=42&uid=7; without one, the result
        // is base?mid=42.
        if (UserManager.getInstance().isLoginValid()) {
            fullUrl = String.format("%s?mid=%d&uid=%d", baseUrl, view.mangaId, UserManager.getInstance().getUser().getUid());
        } else {
            fullUrl = String.format("%s?mid=%d", baseUrl, view.mangaId);
        }

        Intent intent = new Intent(view.getContext(), ActivityWebView.class);
        intent.putExtra("key_flag", 0);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", fullUrl);

        view.getContext().startActivity(intent);
    }

    class LinkClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            // Views without a NameValue tag are ignored, so the shared listener does nothing for
            // them.
            if (obj == null || !(obj instanceof NameValue))
                return;

            NameValue nv = (NameValue) obj;
            openWebLink(ViewDetailLinkMore.this, nv.key, nv.value);
        }
    }
}
