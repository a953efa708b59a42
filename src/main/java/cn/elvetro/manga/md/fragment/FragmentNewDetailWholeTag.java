/*
 * Full-screen dialog listing every tag of one manga as clickable chips in a FlowTagLayout.
 * onCreate reads the manga id, the tag list and the accent colour from the arguments, and
 * WholeTagAdapter renders the tags. The first three tags get solid fills that fade with position,
 * and the rest get an outlined style. Tapping any chip sends a MangaTagEvent and then opens
 * ActivityTagMangaList for that tag.
 */
package cn.elvetro.manga.md.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.stat.event.MangaTagEvent;
import app.support2.ScreenUtil;
import cn.elvetro.manga.download.activity.ActivityTagMangaList;
import cn.elvetro.manga.md.widget.FlowTagLayout;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentNewDetailWholeTag extends FullScreenDialogFragment {

    /**
     * Starts empty, so the adapter shows nothing when no arguments are given; otherwise it is
     * replaced by the list from the arguments.
     */
    private List<String> tags = new ArrayList<>();
    private int mid;
    private int accentColor;
    private int cornerRadius;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mid = arguments.getInt("mid");
            tags = arguments.getStringArrayList("whole_tag");
            accentColor = arguments.getInt("accent_color", getResources().getColor(R.color
                    .accent_color));
        }
        // The comment_icon_size dimension, in pixels, is used as the corner radius for every chip.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.comment_icon_size);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detailnew_whole_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View scroolView = view.findViewById(R.id.tag_content_scroll);
        LinearLayout topTagLayout = (LinearLayout) view.findViewById(R.id.top_tag_layout);

        FlowTagLayout flowTagLayout = (FlowTagLayout) view.findViewById(R.id.whole_tag_layout);
        flowTagLayout.setAdapter(new WholeTagAdapter());

        // On API 24 and above, the scroll view's top margin from the layout is cleared; older
        // versions keep it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scroolView.getLayoutParams();
            layoutParams.topMargin = 0;
            scroolView.setLayoutParams(layoutParams);
        }

        view.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class WholeTagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused as they are; the title view is looked up again on each bind
            // because no holder is kept.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_detailnew_whole_tag, null);
            }

            final String tag = tags.get(i);
            TextView tagView = (TextView) view.findViewById(R.id.db_title_view);
            // Positions 0 to 2 get a filled background from getDimColor with white text. Later
            // positions get a comment_background fill with a 1dp accent outline and
            // accent-coloured text.
            if (i < 3) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getDimColor(i));
                drawable.setCornerRadius(cornerRadius);
                tagView.setBackgroundDrawable(drawable);
                tagView.setTextColor(getResources().getColor(R.color.white));
            } else {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getResources().getColor(R.color.comment_background));
                drawable.setStroke(ScreenUtil.dpToPx(1, getContext()), accentColor);
                drawable.setCornerRadius(cornerRadius);
                tagView.setBackgroundDrawable(drawable);
                tagView.setTextColor(accentColor);
            }
            tagView.setText(tag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event carries the manga id and the tapped tag, and it is sent before the
                    // activity starts.
                    new MangaTagEvent(mid, tag).send();
                    ActivityTagMangaList.start(getActivity(), tag);
                }
            });
            return view;
        }

        // The first three tags are filled with the accent color at decreasing opacity
        private int getDimColor(int dimen) {
            int color;
            Resources res = getActivity().getResources();
            int r = Color.red(accentColor);
            int g = Color.green(accentColor);
            int b = Color.blue(accentColor);
            // getView only passes 0 to 2, so it never reaches the btn_focused_color default. Index
            // 0 keeps accentColor unchanged, including its own alpha. Indices 1 and 2 keep its RGB
            // with alpha 221 and 187, so an accent of 0xFF3366CC becomes 0xDD3366CC and
            // 0xBB3366CC.
            switch (dimen) {
                case 0:
                    color = accentColor;
                    break;
                case 1:
                    color = Color.argb(221, r, g, b);
                    break;
                case 2:
                    color = Color.argb(187, r, g, b);
                    break;
                default:
                    color = res.getColor(R.color.btn_focused_color);
                    break;
            }
            return color;
        }
    }


}
