/*
 * Lets the user choose up to five tags for a stored article before moving on to a screen for
 * editing its recommendations. onCreate loads the article row by id and starts a background task
 * that posts the title and content to the server. The reply fills the selected-tag list (suggested
 * keywords, cut to five), the candidate-tag list and the recommended manga list. Tags already
 * saved on the row are merged in and marked in the candidate layout, whose selection cap is
 * recomputed whenever the selection changes. Back and confirm both write the tags to the store as
 * a semicolon-joined string, and confirm then opens the recommendation screen with request code
 * 12.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecomManga;
import cn.elvetro.manga.logic.RecommendResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.db.editor.Article;
import cn.elvetro.manga.md.db.editor.ArticleStore;
import cn.elvetro.manga.md.widget.FlowTagLayout;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddArticleTag extends BukaTranslucentActivity implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {

    private String articleContent;
    private String articleTitle;
    private long articleId;
    private int userId;
    /**
     * Row loaded in onCreate (and reloaded after the recommendation screen returns without
     * success); saveArticleTags overwrites its tag, status and date before writing it back.
     */
    private Article articleRecord;

    private TextView confirmButton;
    LinearLayout tagContainer;
    private EditText tagInput;
    ImageView addButton;

    private TextView countText;

    private ViewDownloadStatusBox statusBox;

    private FlowTagLayout selectedTagLayout;
    private FlowTagLayout candidateTagLayout;

    /**
     * The same list instance backs selectedAdapter, so removals made through the adapter's delete
     * buttons change this list directly and the size reads that follow see the new count.
     */
    ArrayList<String> selectedTags;
    /**
     * Tags from the server's "available" array; their indexes are the positions used by
     * candidateTagLayout for selecting and unselecting.
     */
    ArrayList<String> candidateTags;

    private ArrayList<RecomManga> recomMangas;

    TagAdapter selectedAdapter;

    private ArticleAnalyzeTask analyzeTask;
    private ArticleStore articleDao;

    /**
     * Splits the row's saved tag string on ';', adds each piece not already selected to
     * selectedTags, and returns the indexes of the pieces found in candidateTags so the candidate
     * layout can mark them; for example saved "a;b" with candidates [x, b] returns [1] and adds a
     * and b. An empty saved string returns an empty array and leaves the selection untouched.
     */
    static int[] findSelectedPositions(ActivityAddArticleTag activityAddArticleTag) {
        ArrayList positionList = new ArrayList();
        String tag = activityAddArticleTag.articleRecord.getTag();
        if (!TextUtils.isEmpty(tag)) {
            String[] split = tag.split(";");
            // When the current suggestions plus the saved tags would exceed five, the suggestions
            // are dropped so the saved tags take their place; for example 4 suggested plus 2 saved
            // makes 6, the list is cleared and ends holding only the 2 saved tags.
            if (activityAddArticleTag.selectedTags.size() + split.length > 5) {
                activityAddArticleTag.selectedTags.clear();
            }
            for (int i = 0; i < split.length; i++) {
                if (activityAddArticleTag.candidateTags.contains(split[i])) {
                    positionList.add(Integer.valueOf(activityAddArticleTag.candidateTags.indexOf(split[i])));
                }
                if (!activityAddArticleTag.selectedTags.contains(split[i])) {
                    activityAddArticleTag.selectedTags.add(split[i]);
                }
            }
        }
        int[] positions = new int[positionList.size()];
        for (int i = 0; i < positionList.size(); i++) {
            positions[i] = ((Integer) positionList.get(i)).intValue();
        }
        return positions;
    }

    /**
     * Puts ';' only between tags, so [a, b, c] is stored as "a;b;c" and a null or empty list
     * stores an empty string; it then sets the given status and the current date and writes the
     * row through articleDao.
     */
    final void saveArticleTags(int status) {
        StringBuilder builder = new StringBuilder();
        if (this.selectedTags != null && this.selectedTags.size() > 0) {
            int index = 0;
            for (String tag : this.selectedTags) {
                if (index > 0) {
                    builder.append(";");
                }
                builder.append(tag);
                index++;
            }
            builder.subSequence(0, builder.length() - 1);
        }
        this.articleRecord.setTag(builder.toString());
        this.articleRecord.setStatus(status);
        this.articleRecord.setDate(new Date());
        this.articleDao.updateArticle(this.articleRecord);
    }

    /**
     * Zero hides the counter; otherwise the formatted count string gets a primary-dark color span
     * over the single character at index 1 (start 1, end 2 exclusive).
     */
    final void updateTagCount(int n) {
        if (n == 0) {
            this.countText.setVisibility(View.GONE);
        } else {
            this.countText.setText(getString(R.string.article_tag_adding_count, new Object[]{n}));
            SpannableString msp = new SpannableString(this.countText.getText().toString());
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryDarkColor)), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.countText.setText(msp);
            this.countText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any running task is cancelled first, so a retry does not leave two analyses delivering
     * results to onPostExecute.
     */
    private void startAnalyze() {
        if (this.analyzeTask != null) {
            this.analyzeTask.cancel(true);
        }
        this.analyzeTask = new ArticleAnalyzeTask(this.articleTitle, this.articleContent);
        this.analyzeTask.executeOnThreadPool(new Void[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 12 is the recommendation screen opened from the confirm button. On success this
        // screen also closes with OK; otherwise the row is reread from the store so later saves
        // start from the stored version.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                this.articleRecord = (Article) ((ArrayList) this.articleDao.findArticles(this.articleId)).get(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always saves the current selection with status 0 before leaving.
        saveArticleTags(0);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                // Empty input is ignored. A full selection of five shows the "over" hint, and in
                // every non-empty case the field is cleared and the counter refreshed.
                String input = this.tagInput.getText().toString();
                if (!TextUtils.isEmpty(input) && this.selectedTags != null) {
                    if (this.selectedTags.size() < 5) {
                        // ';' is removed because it separates tags in the saved string; for
                        // example "a;b" is added as "ab".
                        String tag = input.replace(";", "");
                        if (this.selectedTags.contains(tag)) {
                            Toast.makeText(this, getString(R.string.article_tag_add_existed_hint), Toast.LENGTH_SHORT).show();
                        } else if (this.candidateTags.contains(tag)) {
                            this.selectedTags.add(tag);
                            this.selectedAdapter.notifyDataSetChanged();
                            this.candidateTagLayout.setSelectItem(this.candidateTags.indexOf(tag));
                        } else {
                            this.selectedTags.add(tag);
                            this.selectedAdapter.notifyDataSetChanged();
                            // The candidate cap is the free slots plus the candidates already
                            // selected; for example 3 selected, 1 of them a candidate, gives 5 - 3
                            // + 1 = 3.
                            this.candidateTagLayout.setSelectCountMax((5 - this.selectedTags.size()) + this.candidateTagLayout.getSelectCount());
                        }
                        if (this.selectedTags != null && this.selectedTags.size() > 0) {
                            this.tagContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.article_tag_add_over_hint), Toast.LENGTH_SHORT).show();
                    }
                    this.tagInput.setText("");
                    int tagCount = this.selectedTags == null ? 0 : this.selectedTags.size();
                    updateTagCount(tagCount);
                    return;
                }
                return;
            case R.id.confirm:
                // At least one tag is required. The save happens before navigation so the next
                // screen, which gets only the id, can read the updated row.
                if (this.selectedTags.isEmpty()) {
                    Toast.makeText(this, getString(R.string.article_tag_add_null_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                saveArticleTags(0);
                Intent intent = new Intent(this, ActivityEditArticleRecom.class);
                intent.putExtra("uid", this.userId);
                intent.putExtra("articleId", this.articleId);
                intent.putParcelableArrayListExtra("articleRecom", this.recomMangas);
                startActivityForResult(intent, 12);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_tag);
        this.userId = getIntent().getIntExtra("uid", 0);
        if (this.userId == 0) {
            finish();
        }
        this.articleTitle = getIntent().getStringExtra("articleTitle");
        this.articleContent = getIntent().getStringExtra("articleContent");
        this.articleId = getIntent().getLongExtra("articleId", -1);
        if (this.articleId < 0) {
            finish();
        }
        this.articleDao = new ArticleStore();
        ArrayList articles = (ArrayList) this.articleDao.findArticles(this.articleId);
        // Exactly one row must match the id; otherwise the activity finishes and returns before
        // any view is bound.
        if (articles.size() == 1) {
            this.articleRecord = (Article) articles.get(0);
        } else {
            finish();
            return;
        }
        ((Toolbar) findViewById(R.id.header)).setNavigationOnClickListener(new AddArticleTagCloseListener(this));
        this.confirmButton = (TextView) findViewById(R.id.confirm);
        // Stays disabled until onPostExecute receives a successful analysis.
        this.confirmButton.setEnabled(false);
        this.tagContainer = (LinearLayout) findViewById(R.id.addedTagContainer);
        this.tagInput = (EditText) findViewById(R.id.tagInput);
        this.addButton = (ImageView) findViewById(R.id.add);
        this.countText = (TextView) findViewById(R.id.count);
        this.selectedTagLayout = (FlowTagLayout) findViewById(R.id.addedTag);
        this.candidateTagLayout = (FlowTagLayout) findViewById(R.id.candidateTag);
        this.statusBox = (ViewDownloadStatusBox) findViewById(R.id.statusBox);
        this.statusBox.setIDownloadStatusBoxBtn(this);
        ((TextView) findViewById(R.id.hint)).setText(Html.fromHtml(getString(R.string.article_tag_add_hint)));
        this.confirmButton.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.candidateTagLayout.setOnTagSelectListener(new AddArticleTagListener(this));
        this.tagInput.addTextChangedListener(new ArticleTagInputWatcher(this));
        // Started last, after statusBox is bound, because onPreExecute shows its loading state.
        startAnalyze();
    }

    @Override
    public void onRetry(int i) {
        startAnalyze();
    }

    /**
     * Background analysis that sends a JSON request with function "func_article_analyze", the
     * current user's key, the title and the content, and parses the reply into a RecommendResult.
     * It returns null if the request cannot be built or the reply is an empty string.
     */
    private class ArticleAnalyzeTask extends ThreadPoolTask {
        private String articleContent;
        private String articleTitle;

        public ArticleAnalyzeTask(String articleTitle, String articleContent) {
            this.articleTitle = articleTitle;
            this.articleContent = articleContent;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MangaApi api = new MangaApi();
            String userkey = UserManager.getInstance().getUser().getUserKey();
            RecommendResult mangaRet = null;
            String request;
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("f", "func_article_analyze");
                requestJson.put("userkey", userkey);
                requestJson.put("title", this.articleTitle);
                requestJson.put("content", this.articleContent);
                request = requestJson.toString();
            } catch (JSONException e) {
                return mangaRet;
            }
            String analyzeRet = api.postToServer(request);
            // An empty reply leaves the result null, which onPostExecute shows as an error with
            // retry.
            if (!analyzeRet.equals("")) {
                mangaRet = new RecommendResult();
                try {
                    JSONObject root = new JSONObject(analyzeRet);
                    // "ret" is read first. A JSONException later in the reply returns a partly
                    // filled result with retCode set and the remaining lists unset; onPostExecute
                    // replaces null lists with empty ones.
                    mangaRet.retCode = root.getInt("ret");
                    JSONObject tag;
                    JSONArray tagArray;
                    // "tags.items" become the keywords that are preselected, and "tags.available"
                    // become the candidates.
                    if (root.has("tags")) {
                        tag = root.getJSONObject("tags");
                        if (tag.has("items")) {
                            tagArray = tag.getJSONArray("items");
                            mangaRet.keywords = new ArrayList();
                            for (int i = 0; i < tagArray.length(); i++) {
                                mangaRet.keywords.add(tagArray.getString(i));
                            }
                        }
                        if (tag.has("available")) {
                            tagArray = tag.getJSONArray("available");
                            mangaRet.tags = new ArrayList();
                            for (int i = 0; i < tagArray.length(); i++) {
                                mangaRet.tags.add(tagArray.getString(i));
                            }
                        }
                    }
                    if (root.has("mangas")) {
                        tagArray = root.getJSONArray("mangas");
                        mangaRet.recommendMangas = new ArrayList();
                        // Each manga needs mid, name, author, logodir and logo; the logo URL is
                        // built from the last two.
                        for (int j = 0; j < tagArray.length(); j++) {
                            RecomManga rm = new RecomManga();
                            tag = tagArray.getJSONObject(j);
                            rm.id = tag.getInt("mid");
                            rm.name = tag.getString("name");
                            rm.author = tag.getString("author");
                            rm.logoUrl = BukaUtils.buildImageUrl(tag.getString("logodir"), tag.getString("logo"));
                            mangaRet.recommendMangas.add(rm);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return mangaRet;
        }

        @Override
        protected void onPostExecute(Object result) {
            RecommendResult ret = (RecommendResult) result;
            super.onPostExecute(ret);
            if (statusBox != null) {
                statusBox.hideBox();
            }
            if (ret == null || ret.retCode != 0) {
                if (statusBox != null) {
                    statusBox.showErrorWithRetry(R.string.article_hint_loading_fail, R.string.article_tag_analyze_error, 0);
                }
            } else {
                confirmButton.setEnabled(true);
                candidateTags = ret.tags;
                selectedTags = ret.keywords;
                if (selectedTags == null) {
                    // The loop removes index 5 until the size is 5; for example 7 keywords lose
                    // their 6th and 7th entries.
                    selectedTags = new ArrayList();
                } else if (selectedTags.size() > 5) {
                    // keep only the first five suggested tags
                    for (int i = selectedTags.size();
                         i > 5; i = selectedTags.size()) {
                        selectedTags.remove(5);
                    }
                }
                if (candidateTags == null) {
                    candidateTags = new ArrayList();
                }
                recomMangas = ret.recommendMangas;
                if (recomMangas == null) {
                    recomMangas = new ArrayList();
                }
                // Must run after both lists are assigned, since it reads candidateTags and adds
                // saved tags into selectedTags.
                int[] selectedPositions = ActivityAddArticleTag.findSelectedPositions(ActivityAddArticleTag.this);
                selectedAdapter = new TagAdapter(selectedTags, true);
                selectedTagLayout.setAdapter(selectedAdapter);
                candidateTagLayout.setAdapter(new TagAdapter(candidateTags));
                if (selectedPositions.length > 0) {
                    candidateTagLayout.setSelectItem(selectedPositions);
                }
                // Computed after the saved positions are selected, so getSelectCount already
                // includes them.
                candidateTagLayout.setSelectCountMax((5 - selectedTags.size()) + candidateTagLayout.getSelectCount());
                if (selectedTags.size() > 0) {
                    tagContainer.setVisibility(View.VISIBLE);
                } else {
                    tagContainer.setVisibility(View.GONE);
                }
                updateTagCount(selectedTags == null ? 0 : selectedTags.size());
                confirmButton.setEnabled(true);
            }
            // The result is passed here in every case, including null and failures.
            FileUtil.showDialogFor(ActivityAddArticleTag.this, ret);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (statusBox != null) {
                statusBox.showLoading();
            }
        }
    }

    /**
     * Adapter for both tag layouts. The read-only form inflates a new blue label for every
     * position, while the editable form reuses rows through TagViewHolder and shows a delete
     * button on each tag.
     */
    class TagAdapter extends BaseAdapter {
        private boolean editable;
        private List<String> items;

        public TagAdapter(List<String> list) {
            this.items = null;
            this.editable = false;
            this.items = list;
            this.editable = false;
        }

        public TagAdapter(List<String> list, boolean editable) {
            this.items = null;
            this.editable = false;
            this.items = list;
            this.editable = editable;
        }

        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        public Object getItem(int position) {
            return this.items == null ? null : this.items.get(position);
        }

        public long getItemId(int position) {
            return this.items == null ? 0 : (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TagViewHolder holder;
            if (!this.editable) {
                convertView = LayoutInflater.from(ActivityAddArticleTag.this).inflate(R.layout.view_community_article_tag, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tagTextView);
                tv.setBackgroundResource(R.drawable.img_label_normal_s_blue);
                tv.setText(this.items.get(position));
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(ActivityAddArticleTag.this).inflate(R.layout.flowlayout_view_tag, null);
                    holder = new TagViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.tagTextView);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.tagIcon);
                    holder.deleteButton = (ImageView) convertView.findViewById(R.id.article_tag_remove);
                    convertView.setTag(holder);
                } else {
                    holder = (TagViewHolder) convertView.getTag();
                }
                holder.titleView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                final String title = this.items.get(position);
                holder.titleView.setText(title);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int i;
                        // items is selectedTags itself for the editable adapter, so the count and
                        // visibility checks below see the list after removal.
                        items.remove(position);
                        notifyDataSetChanged();
                        updateTagCount(selectedTags == null ? 0 : selectedTags.size());
                        if (selectedTags == null || selectedTags.size() == 0) {
                            tagContainer.setVisibility(View.GONE);
                        }
                        // If the removed tag is a candidate, it is unselected in the candidate
                        // layout and the method returns there; otherwise the cap is recomputed,
                        // for example 3 left with 1 candidate selected gives 5 - 3 + 1 = 3.
                        for (i = 0; i < candidateTags.size(); i++) {
                            if (candidateTags.get(i).equals(title)) {
                                candidateTagLayout.setUnSelectItem(i);
                                return;
                            }
                        }
                        candidateTagLayout.setSelectCountMax((5 - items.size()) + candidateTagLayout.getSelectCount());
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches the views of one editable tag row, stored in the row's view tag for reuse.
     */
    private class TagViewHolder {
        ImageView deleteButton;
        ImageView iconView;
        TextView titleView;

        private TagViewHolder() {
        }
    }

}
