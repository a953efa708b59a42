/*
 * Full-screen dialog in which the user builds a short list of tags for one manga and submits them
 * to the server. Clicking the clear_icon view adds the typed text to the shared tags list. The
 * adapter renders that list in a FlowTagLayout with a delete button per item, and
 * refreshSubmitColor recolours the submit text after every add or delete. Clicking submit copies
 * the list into an AddTagTask, which posts it on a thread pool and dismisses the dialog when the
 * server reports success. Views are bound in onViewCreated, so the click handler and the text
 * watcher depend on that having run.
 */
package cn.elvetro.manga.md.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.widget.FlowTagLayout;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewDetailAddTag extends FullScreenDialogFragment implements View.OnClickListener{

    public static final int REQUEST_CODE = 0;

    private FlowTagLayout tagLayout;
    private TextView submitView;
    private EditText inputEdit;
    private ImageView clearIcon;
    private AddTagAdapter tagAdapter;
    /**
     * Manga id read from the arguments; stays 0 if no arguments were given.
     */
    private int mid;
    /**
     * Colour for the submit text and the tag outlines. It defaults to the accent_color resource
     * when the key is absent, and stays 0 (fully transparent) when there are no arguments at all.
     */
    private int accentColor;

    private TextWatcher textWatcher = new AddTagWatcher();
    /**
     * Shared by the adapter, the submit colour and the click handler; onClick caps it at three
     * entries.
     */
    private ArrayList<String> tags = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null){
            mid = getArguments().getInt("tag_mid");
            accentColor = arguments.getInt("tag_accent_color", getResources().getColor(R.color.accent_color));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detailnew_addtag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitView = (TextView) view.findViewById(R.id.confirm_1);
        submitView.setOnClickListener(this);

        tagLayout = (FlowTagLayout) view.findViewById(R.id.add_tag_layout);
        inputEdit = (EditText) view.findViewById(R.id.add_tag_edit);
        inputEdit.addTextChangedListener(textWatcher);

        clearIcon = (ImageView) view.findViewById(R.id.clear_icon);
        clearIcon.setOnClickListener(this);

        refreshSubmitColor();
        view.findViewById(R.id.close_view).setOnClickListener(new TagDialogCloseListener(this));
        // A null listener still makes the view clickable, so taps on this area are consumed
        // instead of falling through to the views beneath.
        view.findViewById(R.id.layout_call_back_tip).setOnClickListener(null);
        tagAdapter = new AddTagAdapter();
        tagLayout.setAdapter(tagAdapter);
    }

    // Submit text is greyed out while no tag has been added
    private void refreshSubmitColor() {
        if (tags.isEmpty()) {
            submitView.setTextColor(getResources().getColor(R.color.black_grey));
        } else {
            submitView.setTextColor(accentColor);
        }
    }

    private class AddTagWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the light clear icon when the trimmed input is empty and the dark one
            // otherwise; for example, input of only spaces counts as empty here.
            if (s == null || TextUtils.isEmpty(s.toString().trim())) {
                clearIcon.setImageResource(R.drawable.btn_edit_input_clear);
            } else {
                clearIcon.setImageResource(R.drawable.btn_edit_input_clear_dark);
            }

        }
    }

    private class AddTagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags == null ? null : tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final String tag = (String) getItem(i);
            AddTagViewHolder holder;
            // Rows are recycled through a holder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_add_tag,
                        null);
                holder = new AddTagViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.db_title_view);
                holder.deleteView = (ImageView) view.findViewById(R.id.db_cancel_tag);
                view.setTag(holder);
            } else {
                holder = (AddTagViewHolder) view.getTag();
            }
            holder.titleView.setText(tag);
            // A new rounded background is built on every bind, with a comment_background fill, a
            // 1dp accent outline and a 20dp corner radius.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.comment_background));
            drawable.setStroke(ScreenUtil.dpToPx(1, getContext()), accentColor);
            drawable.setCornerRadius(ScreenUtil.dpToPx(20, getContext()));
            holder.titleView.setBackgroundDrawable(drawable);
            holder.titleView.setTextColor(accentColor);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured at bind time. notifyDataSetChanged then
                    // rebinds every row, so after index 1 is deleted from [a, b, c], the row for c
                    // is rebound with index 1.
                    tags.remove(i);
                    notifyDataSetChanged();
                    refreshSubmitColor();
                }
            });
            return view;
        }
    }

    private class AddTagViewHolder {
        TextView titleView;
        ImageView deleteView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_icon: {
                // The raw text is checked without trimming, so only a completely empty field is
                // ignored.
                String key = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    // At most three tags can be added at once
                    if (tags.size() < 3) {
                        // Semicolons are stripped before the duplicate check, so typing "a;b" when
                        // "ab" is already listed shows the duplicate toast.
                        key = key.replace(";", "");
                        if (tags.contains(key)) {
                            Toast.makeText(getActivity(), getString(R.string.tag_dup_tip),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            tags.add(key);
                            tagAdapter.notifyDataSetChanged();
                        }
                        refreshSubmitColor();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.tag_max_tip),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The field is cleared after an add, after a duplicate and when the list is
                    // full.
                    inputEdit.setText("");
                }
                break;
            }
            case R.id.confirm_1:
                if (!tags.isEmpty()) {
                    // The task copies the current list into its own JSONArray, so edits made while
                    // the request runs do not change what is sent.
                    AddTagTask task = new AddTagTask(mid, tags, UserManager.getInstance().getUser
                            ().getUserKey());
                    task.executeOnThreadPool();
                    // Disabled so a second tap cannot start another request for the same tags.
                    submitView.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private class AddTagTask extends ThreadPoolTask {

        private JSONArray tags;
        private int mid;
        private String userKey;

        public AddTagTask(int mid, List<String> tags, String userKey) {
            try {
                this.mid = mid;
                this.userKey = userKey;
                this.tags = new JSONArray();
                // JSONArray.put(int, Object) declares JSONException, which the surrounding catch
                // handles; on failure the array holds only the tags put before the error.
                for (int i = 0; i < tags.size(); i++) {
                    this.tags.put(i, tags.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MangaApi httpRequester = new MangaApi();
            String mid = String.valueOf(this.mid);
            JSONArray tags = this.tags;
            String userKey = this.userKey;
            String json = "";
            boolean result = false;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("f", "func_manga_tag");
                jsonObject.put("act", "add");
                jsonObject.put("mid", mid);
                // tags is sent as the array's JSON text, for example ["a","b"], as a string value
                // inside the request object rather than as a nested array.
                jsonObject.put("tags", tags.toString());
                jsonObject.put("userkey", userKey);
                json = httpRequester.postToServer(jsonObject.toString());
                if (!json.equals("")) {
                    JSONObject ret_obj = new JSONObject(json);
                    // A missing ret defaults to 1, so only an explicit ret of 0 in a non-empty
                    // reply counts as success; any exception also leaves the result false.
                    int ret = BukaUtils.optInt(ret_obj, "ret", 1);
                    if (ret == 0) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            boolean success = (Boolean) o;
            // A null fragment manager means the dialog is no longer attached, and the result is
            // then dropped without dismissing or showing a toast.
            if (getFragmentManager()!=null){
                if (success){
                    dismiss();
                    Toast.makeText(getActivity(), getString(R.string.add_tag_tip),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.add_tag_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
