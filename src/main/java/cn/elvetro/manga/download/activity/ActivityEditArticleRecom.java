/*
 * Edits the list of manga recommended by a locally stored article, shows it as a grid with an
 * "add" cell, and writes it back into the article as a JSON string. onCreate checks the intent
 * extras, loads exactly one matching article, sizes the grid cells, binds ServiceMain and merges
 * the article's stored entries into the list from the intent. The adapter draws a header row and
 * then rows of columnCount cells. The add cell opens ActivityAddArticleRecom with request code 11,
 * and onActivityResult merges what was picked. Pressing back saves with status 0. The dialog's
 * oituku action publishes the article through the bound service and closes the screen.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.logic.RecomManga;
import cn.elvetro.manga.service.ArticlePublisher;
import cn.elvetro.manga.service.DraftSync;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.md.db.editor.Article;
import cn.elvetro.manga.md.db.editor.ArticleStore;

import app.support2.ScreenUtil;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditArticleRecom extends BukaTranslucentActivity {
    /**
     * Id of the article being edited; only values of zero or more get past onCreate.
     */
    private long articleId;
    /**
     * Working list that the grid draws and saveArticle serialises; entries are kept unique by id.
     */
    private ArrayList<RecomManga> recomList;
    private Article article;
    private ArticleStore articleDao;
    /**
     * Set once the service connects and cleared when it disconnects, so it stays null until
     * binding completes.
     */
    private DraftSync mangaService;
    private RecomServiceConnection serviceConnection;
    /**
     * Last dialog shown by showRecomDialog, kept so the click listener can dismiss it.
     */
    private Dialog dialog;

    private RecyclerView recyclerView;
    private RecomAdapter adapter = new RecomAdapter();
    private RecomClickListener clickListener = new RecomClickListener();
    /**
     * Cover size in pixels, computed once in onCreate and applied to every cell's cover when its
     * row is created.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Three columns, or four on a large screen; both the row layout and the row/index arithmetic
     * in the adapter depend on it.
     */
    private int columnCount;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_article_recom);

        // A missing uid extra reads as 0, so the screen closes without a signed-in user id.
        int uid = getIntent().getIntExtra("uid", 0);
        if (uid == 0) {
            finish();
            return;
        }
        // A missing articleId defaults to -1, which fails the check below.
        articleId = getIntent().getLongExtra("articleId", -1);
        if (articleId < 0) {
            finish();
            return;
        }

        recomList = getIntent().getParcelableArrayListExtra("articleRecom");

        articleDao = new ArticleStore();
        // The screen only continues when exactly one stored article matches the id; zero or
        // several matches close it.
        ArrayList<Article> articles = (ArrayList<Article>) articleDao.findArticles(articleId);
        if (articles.size() == 1) {
            article = articles.get(0);
        } else {
            finish();
            return;
        }

        columnCount = ScreenUtil.isLargeScreen(this) ? 4 : 3;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float dm = getResources().getDisplayMetrics().density;
        // Subtracts 16dp of padding on each side and 12dp between columns, then splits the rest
        // evenly. On a 1080px screen at density 3 with 3 columns: (1080 - 96 - 72) / 3 = 304px
        // wide, and 456px tall on the next line.
        cellWidth = (int) ((screenWidth - 32 * dm - (columnCount - 1) * 12 * dm) / columnCount);
        cellHeight = (int) (cellWidth * 1.5f);

        Intent intent = new Intent(this, ServiceMain.class);
        serviceConnection = new RecomServiceConnection();
        // Binding is asynchronous, so mangaService stays null for a while after this call.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new EditArticleRecomCloseListener(this));

        TextView tvRequest = findViewById(R.id.requst_article_recom);
        tvRequest.setOnClickListener(new EditArticleRecomClickListener(this));

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Adds the entries stored on the article to the list passed in the intent. Entries from
        // the intent come first, and a stored entry whose id matches one already in the list is
        // dropped. This only runs when the intent carried a list.
        if (recomList != null) {
            String recomStr = article.getRecom();
            if (!TextUtils.isEmpty(recomStr)) {
                try {
                    JSONArray array = new JSONArray(recomStr);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        RecomManga recom = new RecomManga();
                        // getInt throws when "id" is absent, which ends the loop in the catch
                        // below; entries added before that point stay in the list.
                        recom.id = obj.getInt("id");
                        recom.name = obj.isNull("name") ? null : obj.getString("name");
                        recom.author = obj.isNull("author") ? null : obj.getString("author");
                        recom.logoUrl = obj.isNull("logoUrl") ? null : obj.getString("logoUrl");

                        boolean find = false;
                        for (int j = 0; j < recomList.size(); j++) {
                            if (recom.id == recomList.get(j).id) {
                                find = true;
                                break;
                            }
                        }

                        if (!find) {
                            recomList.add(recom);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The adapter is attached only after the merge, so its first count already includes the
        // stored entries.
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 matches the request started from the add cell; a cancelled picker changes
        // nothing.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            ArrayList<RecomManga> mangas = data.getParcelableArrayListExtra("article_recom");
            // Picked manga whose id already appears in the list are skipped, so the same entry is
            // never shown twice.
            for (RecomManga manga : mangas) {
                boolean find = false;
                for (RecomManga recom : recomList) {
                    if (manga.id == recom.id) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    recomList.add(manga);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The connection is null if onCreate finished early before binding, and it is cleared
        // after unbinding so the unbind runs only once.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Saving with status 0 happens before the default back handling closes the screen.
        saveArticle(0);

        super.onBackPressed();
    }

    /**
     * Shows a dialog whose three buttons all go to clickListener, and keeps it in dialog so it can
     * be dismissed later.
     */
    static void showRecomDialog(ActivityEditArticleRecom activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dlg_edit_article_recom, null);
        TextView tvLater = view.findViewById(R.id.read_later);
        tvLater.setOnClickListener(activity.clickListener);
        TextView tvOituku = view.findViewById(R.id.oituku);
        tvOituku.setOnClickListener(activity.clickListener);
        TextView tvCancel = view.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(activity.clickListener);
        builder.setView(view);
        activity.dialog = builder.show();
    }

    /**
     * Relies on the object the service binder returned also being an ArticlePublisher; callers
     * check that mangaService is not null first.
     */
    private void requestArticleRecom() {
        ((ArticlePublisher) mangaService).publish(articleId);
    }

    /**
     * Stores the current list on the article with the given status and the current time as its
     * date.
     */
    final void saveArticle(int readStatus) {
        // Stays empty when the list is null or empty, or when building the JSON fails, so the
        // article's recommendations are then cleared.
        String recomStr = "";
        if (recomList != null && recomList.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (RecomManga recom : recomList) {
                    JSONObject jsonRecom = new JSONObject();
                    jsonRecom.put("id", recom.id);
                    jsonRecom.put("name", recom.name);
                    jsonRecom.put("author", recom.author);
                    jsonRecom.put("logoUrl", recom.logoUrl);
                    array.put(jsonRecom);
                }
                recomStr = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        article.setRecom(recomStr);
        article.setDate(new Date());
        article.setStatus(readStatus);
        articleDao.updateArticle(article);
    }

    /**
     * Fills mangaService from the binder when ServiceMain connects and clears it on disconnect.
     */
    private class RecomServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            if (binder != null) {
                mangaService = binder.getReaderService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mangaService != null) {
                mangaService = null;
            }
        }
    }

    /**
     * Holds the header layout at position 0; nothing is bound into it.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * One grid row: the horizontal layout plus one CellHolder per column, in column order.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public List<CellHolder> cells = new ArrayList<>();

        public RowHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * View references for a single cell, reused for whichever entry the row is bound to.
     */
    class CellHolder {
        public RelativeLayout cellLayout;
        public TextView titleView;
        public TextView subtitleView;
        private ImageView deleteButton;
        public SimpleDraweeView cover;
    }

    class RecomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 is the header and type 1 a row, matching getItemViewType.
            if (viewType == 0) {
                View convertView = getLayoutInflater().inflate(R.layout.adp_html_header, parent, false);
                return new HeaderHolder(convertView);
            } else if (viewType == 1) {
                View convertView = getLayoutInflater().inflate(R.layout.adp_recom_row, parent, false);
                RowHolder holder = new RowHolder(convertView);
                holder.rowLayout = convertView.findViewById(R.id.row_layout);
                // Creates all columnCount cells up front, so binding only changes their content
                // and visibility.
                for (int i = 0; i < columnCount; i++) {
                    RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.adp_recom_cell, holder.rowLayout, false);
                    CellHolder cellHolder = new CellHolder();
                    cellHolder.cellLayout = v.findViewById(R.id.cell);
                    cellHolder.cover = v.findViewById(R.id.cover);
                    cellHolder.titleView = v.findViewById(R.id.title_view);
                    cellHolder.subtitleView = v.findViewById(R.id.subtitle_view);
                    cellHolder.deleteButton = v.findViewById(R.id.delete_bt);
                    holder.cells.add(cellHolder);

                    // Gives the cover the size worked out in onCreate.
                    ViewGroup.LayoutParams params = cellHolder.cover.getLayoutParams();
                    params.width = cellWidth;
                    params.height = cellHeight;
                    cellHolder.cover.setLayoutParams(params);

                    // Zero width with weight 1 makes each cell take an equal share of the row.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                    holder.rowLayout.addView(v, i, lp);
                }

                return holder;
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if (type == 1) {
                RowHolder viewHolder = (RowHolder) holder;
                // Position 0 is the header, so row p shows list indices (p - 1) * columnCount up
                // to the next columnCount - 1. With 3 columns, position 2 shows indices 3, 4 and
                // 5.
                int start = (position - 1) * columnCount;
                for (int i = 0; i < columnCount; i++) {
                    int index = start + i;
                    CellHolder cellHolder = viewHolder.cells.get(i);
                    // The cell just past the last entry is the add cell, and cells beyond it are
                    // hidden but keep their space.
                    if (index > recomList.size()) {
                        cellHolder.cellLayout.setVisibility(View.INVISIBLE);
                    } else if (index == recomList.size()) {
                        cellHolder.cellLayout.setVisibility(View.VISIBLE);
                        cellHolder.titleView.setText("");
                        cellHolder.subtitleView.setText("");
                        cellHolder.deleteButton.setVisibility(View.GONE);
                        // Holders are recycled, so the add cell clears any cover image left by an
                        // entry and shows the add icon in its place.
                        cellHolder.cover.setImageURI((String) null);
                        cellHolder.cover.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.manga_icon_add), ScalingUtils.ScaleType.CENTER_INSIDE);
                        cellHolder.cover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only opens the picker while fewer than six entries exist, and
                                // passes the remaining room as the maximum (for example 6 - 4 =
                                // 2).
                                if (recomList.size() < 6) {
                                    startActivityForResult(new Intent(ActivityEditArticleRecom.this, ActivityAddArticleRecom.class).putExtra("article_recom_max", 6 - recomList.size()), 11);
                                }
                            }
                        });
                    } else {
                        RecomManga manga = recomList.get(index);
                        cellHolder.cellLayout.setVisibility(View.VISIBLE);
                        cellHolder.titleView.setText(manga.name);
                        cellHolder.subtitleView.setText(manga.author);

                        cellHolder.deleteButton.setVisibility(View.VISIBLE);
                        cellHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the index captured when the cell was bound; redrawing
                                // every cell afterwards gives each remaining cell its new index.
                                recomList.remove(index);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        // Undoes what the add cell sets on a recycled holder: its click listener
                        // and its add-icon placeholder.
                        cellHolder.cover.setBackgroundColor(getResources().getColor(R.color.common_translucent));
                        cellHolder.cover.setOnClickListener(null);
                        cellHolder.cover.getHierarchy().setPlaceholderImage(null);
                        if (!TextUtils.isEmpty(manga.logoUrl)) {
                            Uri uri = Uri.parse(manga.logoUrl);
                            cellHolder.cover.setImageURI(uri);
                        } else {
                            cellHolder.cover.setImageURI((String) null);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts one extra slot for the add cell while there are fewer than six entries.
            int count = recomList.size() >= 6 ? recomList.size() : recomList.size() + 1;
            // Rounds the slots up to whole rows and adds the header. Four entries with 3 columns
            // give 5 slots, 2 rows and 3 items; six entries give 6 slots, 2 rows and 3 items; zero
            // entries give 1 slot, 1 row and 2 items.
            count = ((count - 1) / columnCount) + 1 + 1;
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Handles the buttons of the dialog built in showRecomDialog.
     */
    private class RecomClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.oituku:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // If the service has not connected yet, the dialog closes but the screen stays
                    // open and nothing is published.
                    if (mangaService == null) {
                        break;
                    }
                    requestArticleRecom();
                    Toast.makeText(ActivityEditArticleRecom.this, getString(R.string.editor_request_succ), Toast.LENGTH_SHORT).show();
                    // Reports success to the calling activity as soon as the publish call has been
                    // made.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.read_later:
                    break;
                case R.id.cancel:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    }
}
