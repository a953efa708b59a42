/*
 * Shows an onboarding screen where the user picks a gender from two images and one tag from a
 * three-column grid, then confirms or skips. A gender click writes the value to AppPrefs at once.
 * The chosen tag's value is written only when OK is pressed. Each change calls refreshOkButton,
 * which enables OK once both a gender and a tag are set. OK and skip both pop this fragment off
 * the back stack and post a sticky EmptyValue6, and onDestroy resets the state and posts a sticky
 * UserGuideDestroyEvent.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.md.model.values.EmptyValue6;
import cn.elvetro.manga.md.model.values.UserGuideDestroyEvent;
import app.stat.event.UserGuideEvent;
import app.support2.ScreenUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding screen that collects a gender and one tag, stores them through AppPrefs and
 * sends them with SubmitUserPreferenceTask.
 */
public class FragmentUserGuide extends BukaBaseSupportFragment
{
    public static final String TAG = FragmentUserGuide.class.getName();

    @BindView(R.id.male)
    ImageView maleIv;

    @BindView(R.id.female)
    ImageView femaleIv;

    @BindView(R.id.ok)
    Button okBtn;

    @BindView(R.id.tags)
    RecyclerView tagsRv;

    @BindView(R.id.select_layout)
    LinearLayout selectLayout;

    /**
     * Binds rows straight from the fragment's tags list, so any change to that list must be
     * followed by a notify call on this adapter.
     */
    TagAdapter tagAdapter = new TagAdapter();

    /**
     * 0 means no gender chosen; onClickMale sets 1 and onClickFemale sets 2, and refreshOkButton
     * treats 0 as missing.
     */
    private int gender = 0;

    /**
     * Filled with six entries in onViewCreated and emptied in onDestroy; index i here is row i of
     * the grid.
     */
    List<TagItem> tags = new ArrayList<>();


    /**
     * One selectable tag: textRes is the label shown, value is the string stored and sent when OK
     * is pressed, and selected marks the current choice.
     */
    class TagItem
    {
        @StringRes
        int textRes;
        String value;
        boolean selected;

        TagItem(@StringRes int textRes, String value)
        {
            this.textRes = textRes;
            this.value = value;
        }
    }

    class TagAdapter extends RecyclerView.Adapter
    {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new TagHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_user_guide_tag, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            TagHolder tagHolder = (TagHolder) holder;

            TagItem tagItem = tags.get(position);

            tagHolder.tagTv.setText(tagItem.textRes);
            tagHolder.tagTv.setSelected(tagItem.selected);

            // Align each tag to its column in the three-column grid
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tagHolder.tagTv.getLayoutParams();
            // Example: position 4 gives 4 % 3 = 1, the middle column, so the label is centred;
            // positions 0 and 3 go left, 2 and 5 go right.
            final int mod = position % 3;
            if (mod == 0)
                params.gravity = Gravity.LEFT;
            else if (mod == 2)
                params.gravity = Gravity.RIGHT;
            else
                params.gravity = Gravity.CENTER_HORIZONTAL;

            // The gravity is changed on the existing params object in place, so requestLayout is
            // needed for the new alignment to be applied.
            tagHolder.tagTv.requestLayout();
        }

        @Override
        public int getItemCount()
        {
            return tags.size();
        }
    }

    class TagHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.tag)
        TextView tagTv;

        public TagHolder(View view)
        {
            super(view);

            ButterKnife.bind(this, view);
        }

        // Age tags are a single choice.
        void onClickLayout()
        {
            // If the holder is not bound to a position, getAdapterPosition returns NO_POSITION
            // (-1), and the loop below then clears every selection.
            int position = getAdapterPosition();
            for (int i = 0; i < tags.size(); i++)
            {
                tags.get(i).selected = i == position;
            }
            // Every row is rebound because the previously selected tag may sit anywhere in the
            // grid.
            tagAdapter.notifyDataSetChanged();

            refreshOkButton();
        }
    }

    @OnClick(R.id.male)
    void onClickMale()
    {
        // The choice is passed to AppPrefs right away, not only when OK is pressed.
        gender = 1;

        maleIv.setImageResource(R.drawable.width_user_guide_male_selected);
        femaleIv.setImageResource(R.drawable.width_user_guide_female_unselected);

        AppPrefs.getInstance().setUserGuideGender(getContext(), gender);

        refreshOkButton();
    }

    @OnClick(R.id.female)
    void onClickFemale()
    {
        gender = 2;

        maleIv.setImageResource(R.drawable.width_user_guide_male_unselected);
        femaleIv.setImageResource(R.drawable.width_user_guide_female_selected);

        AppPrefs.getInstance().setUserGuideGender(getContext(), gender);

        refreshOkButton();
    }

    @OnClick(R.id.ok)
    void onClickOk()
    {
        ArrayList<String> tagValues = new ArrayList<>();
        // Only the first selected tag is taken, so tagValues holds at most one value; with none
        // selected the list stays empty and no userGuideAge is written.
        for (TagItem tag : tags)
        {
            if (tag.selected)
            {
                tagValues.add(tag.value);

                AppPrefs.getInstance().getPrefsEditor(getContext()).putString("userGuideAge", tag.value).apply();

                break;
            }
        }

        // The gender goes out as 0, 1 or 2 together with the tag list.
        UserGuideEvent task = new UserGuideEvent(gender, tagValues);
        task.send();

        // The fragment is removed before the event is posted; because it is sticky, EmptyValue6
        // still reaches subscribers that register later.
        getFragmentManager().popBackStackImmediate();

        EventBus.getDefault().postSticky(new EmptyValue6());
    }

    @OnClick(R.id.skip)
    void onClickSkip()
    {
        // Skipping sends nothing and stores no tag, but posts the same sticky event as OK.
        getFragmentManager().popBackStackImmediate();

        EventBus.getDefault().postSticky(new EmptyValue6());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_user_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Six tags fill two rows of the three-column grid; their order decides each tag's column
        // alignment in onBindViewHolder.
        tags.add(new TagItem(R.string.childhood, "2005"));
        tags.add(new TagItem(R.string.teenage, "2000"));
        tags.add(new TagItem(R.string.university, "1995"));
        tags.add(new TagItem(R.string.midage, "1990"));
        tags.add(new TagItem(R.string.old, "1980"));
        tags.add(new TagItem(R.string.childhoodage, "0000"));

        selectLayout.setVisibility(View.VISIBLE);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        tagsRv.setLayoutManager(layoutManager);
        tagsRv.setAdapter(tagAdapter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clearing matters because onViewCreated appends the six tags to this same list rather
        // than replacing it.
        gender = 0;

        tags.clear();

        EventBus.getDefault().postSticky(new UserGuideDestroyEvent());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the flag is set as soon as the guide is shown, whether or not
        // it is finished.
        AppPrefs.getInstance().getPrefsEditor(getContext()).putBoolean("hasShownNewUserGuide", true).apply();
    }

    // The OK button is enabled only once a gender and a tag are chosen
    final void refreshOkButton()
    {
        boolean tagOk = false;
        // With no gender chosen, tagOk stays false and the tag list is not scanned.
        if (gender != 0)
        {
            for (TagItem tag : tags)
            {
                if (tag.selected)
                {
                    tagOk = true;
                    break;
                }
            }
        }

        if (tagOk)
        {
            okBtn.setEnabled(true);
            okBtn.setBackgroundResource(R.drawable.width_button_100_red);
            okBtn.setText(R.string.ok);

            // dpToPx converts 60 dp to pixels for the left and right padding, which is set the
            // same way in both states.
            final int p = ScreenUtil.dpToPx(60, getContext());
            okBtn.setPadding(p, 0, p, 0);
        }
        else
        {
            okBtn.setEnabled(false);
            okBtn.setBackgroundResource(R.drawable.width_button_100_disabled);
            okBtn.setText(R.string.ok);

            final int p = ScreenUtil.dpToPx(60, getContext());
            okBtn.setPadding(p, 0, p, 0);
        }
    }


}
