/*
 * Lists the current account's draft articles from ArticleStore and shows an empty view instead of
 * the list when there are none. The list is reloaded from the store when the bound publisher
 * reports a publish start or finish, and when a BadgeCounter event arrives on the EventBus. A tap
 * opens the editor for a draft, and a long press offers to delete it with its picture files. Both
 * are refused while the draft is uploading. After a deletion the badge count is reloaded and
 * posted, which reaches this activity's own subscriber and triggers another refresh.
 */
package cn.elvetro.manga.download.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.badge.BadgeCounter;
import app.support2.FileUtil;
import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.UserSession;
import cn.elvetro.manga.md.db.editor.Article;
import cn.elvetro.manga.md.db.editor.ArticlePic;
import cn.elvetro.manga.md.db.editor.ArticleStore;
import cn.elvetro.manga.service.ArticleListener;
import cn.elvetro.manga.service.ArticlePublisher;
import cn.elvetro.manga.service.DraftSync;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityDraftArticle extends BukaTranslucentActivity implements ArticleListener {
    private int userId;
    private ListView listView;
    private List<Article> articles;
    private ArticleStore draftDao;
    private DraftAdapter adapter = new DraftAdapter();
    private EmptyView emptyView;

    private DraftSync draftSync;
    private DraftServiceConnection draftServiceConnection;

    private void loadDrafts() {
        // The local userId shadows the field, so drafts come from the session account; the uid
        // extra is used only when opening the editor.
        int userId = UserSession.getInstance().getAccount().getUserId();
        articles = draftDao.findArticlesByStatuses(userId);
    }

    private void refresh() {
        loadDrafts();
        // Visibility is updated before notifying the adapter so an empty result hides the list
        // rather than showing zero rows.
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    private void updateEmptyState() {
        // A null list and an empty list are treated the same.
        if (articles == null || articles.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draft);

        //取得传入的值
        Intent intent = getIntent();
        userId = intent.getIntExtra("uid", 0);
        // finish() only schedules closing the activity, so the rest of onCreate still runs with a
        // zero id.
        if (userId == 0) {
            finish();
        }
        draftDao = new ArticleStore();
        loadDrafts();
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        toolbar.setNavigationOnClickListener(new DraftArticleFinishListener(this));
        //新建
        LinearLayout newArticle = findViewById(R.id.activity_draft_new_layout);
        newArticle.setOnClickListener(new DraftArticleEditListener(this));
        //列表
        listView = findViewById(R.id.draft_list);
        listView.setAdapter(adapter);
        //empty view
        emptyView = findViewById(R.id.draft_empty_view);
        emptyView.setEmptyText(getString(R.string.empty_draft));
        // This must come after listView and emptyView are assigned, because it dereferences both.
        updateEmptyState();
        // Registration lets onEventMessageUpdate receive posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        //service
        bindService(new Intent(this, ServiceMain.class), draftServiceConnection = new DraftServiceConnection(), BIND_AUTO_CREATE);
    }

    @Override
    public void onPublishFinished(long id, boolean hasMore) {
        // Reloads from the store rather than patching the list, so the status labels pick up the
        // publisher's changes.
        refresh();
    }

    @Override
    public void onPublishStarted(long id) {
        refresh();
    }

    @Override
    public void onUploadProgress(long id, int statusId, int progress, boolean progressSync) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before unbinding so the publisher no longer calls back into this
        // destroyed activity.
        if (draftServiceConnection != null) {
            draftServiceConnection.detachService();
            unbindService(draftServiceConnection);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageUpdate(BadgeCounter bc) {
        refresh();
    }

    private class DraftServiceConnection implements ServiceConnection {

        /**
         * Safe to call twice: the second call finds draftSync null and does nothing; both
         * onDestroy and onServiceDisconnected use it.
         */
        public void detachService() {
            if (draftSync != null) {
                ((ArticlePublisher) draftSync).removeListener(ActivityDraftArticle.this);
                draftSync = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder serviceBinder = (ServiceBinder) service;
            if (serviceBinder != null) {
                // The reader service is stored as DraftSync but cast to ArticlePublisher to
                // register this activity for publish callbacks.
                draftSync = serviceBinder.getReaderService();
                ((ArticlePublisher) draftSync).addListener(ActivityDraftArticle.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            detachService();
        }
    }

    private class DraftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Before the first load, or if the store returns null, the adapter reports no rows.
            return articles == null ? 0 : articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles == null ? null : articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position doubles as the id.
            return articles == null ? 0 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            DraftViewHolder holder;
            // New rows inflate the layout and cache their three TextViews in a tag, and recycled
            // rows reuse that holder to skip the lookups.
            if (convertView == null) {
                view = LayoutInflater.from(ActivityDraftArticle.this).inflate(R.layout.item_draft_article, null);
                holder = new DraftViewHolder();
                holder.titleView = view.findViewById(R.id.tv_item_draft_article_title);
                holder.timeView = view.findViewById(R.id.tv_item_draft_article_time);
                holder.statusView = view.findViewById(R.id.tv_item_draft_article_status);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DraftViewHolder) view.getTag();
            }

            final Article article = articles.get(position);
            holder.titleView.setText(article.getTitle());
            String time = null;
            TextView timeView = holder.timeView;
            Context context = ActivityDraftArticle.this;
            Date date = article.getDate();
            // For example, if today is the 10th, a date of the 10th at 14:30 shows the today label
            // plus "14:30", the 9th at 09:05 shows the yesterday label plus "09:05", and anything
            // older keeps the full "yyyy-MM-dd HH:mm" text.
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Calendar cCurrent = Calendar.getInstance();
                Calendar cTodayStart = Calendar.getInstance();
                cTodayStart.set(Calendar.YEAR, cCurrent.get(Calendar.YEAR));
                cTodayStart.set(Calendar.MONTH, cCurrent.get(Calendar.MONTH));
                cTodayStart.set(Calendar.DATE, cCurrent.get(Calendar.DATE));
                cTodayStart.set(Calendar.HOUR_OF_DAY, 0);
                cTodayStart.set(Calendar.MINUTE, 0);
                cTodayStart.set(Calendar.SECOND, 0);
                Calendar cYesterdayStart = Calendar.getInstance();
                cYesterdayStart.set(Calendar.YEAR, cCurrent.get(Calendar.YEAR));
                cYesterdayStart.set(Calendar.MONTH, cCurrent.get(Calendar.MONTH));
                // On the 1st, DATE becomes 0, and the default lenient Calendar rolls that back to
                // the last day of the previous month.
                cYesterdayStart.set(Calendar.DATE, cCurrent.get(Calendar.DATE) - 1);
                cYesterdayStart.set(Calendar.HOUR_OF_DAY, 0);
                cYesterdayStart.set(Calendar.MINUTE, 0);
                cYesterdayStart.set(Calendar.SECOND, 0);
                cCurrent.setTime(date);
                time = sdf.format(date);
                // Splitting the formatted text on its single space and taking index 1 yields the
                // "HH:mm" part.
                if (cCurrent.after(cTodayStart)) {//今天
                    time = context.getText(R.string.bbs_time_desc_today) + " " + time.split(" ")[1];
                } else if (cCurrent.before(cTodayStart) && cCurrent.after(cYesterdayStart)) {//昨天
                    time = context.getText(R.string.bbs_time_desc_yesterday) + " " + time.split(" ")[1];
                }
            }
            // With no date, time stays null and no relative label is computed.
            timeView.setText(time);

            // Status codes map to labels: 3 failed, 2 uploading (the only blue one), 1 not
            // uploaded, and any other value the draft label.
            if (article.getStatus() == 3) {
                holder.statusView.setText(getString(R.string.upload_status_fail));
                holder.statusView.setTextColor(getResources().getColor(R.color.qmui_config_color_red));
            } else if (article.getStatus() == 2) {
                holder.statusView.setText(getString(R.string.uploading_prefix));
                holder.statusView.setTextColor(getResources().getColor(R.color.qmui_config_color_blue));
            } else if (article.getStatus() == 1) {
                holder.statusView.setText(getString(R.string.upload_status_not_upload));
                holder.statusView.setTextColor(getResources().getColor(R.color.qmui_config_color_red));
            } else {
                holder.statusView.setText(getString(R.string.draft_box));
                holder.statusView.setTextColor(getResources().getColor(R.color.qmui_config_color_red));
            }
            // Listeners are set on every bind because recycled rows would otherwise keep the
            // previous article captured in their closure.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // status 2: upload in progress, editing is blocked
                    if (article.getStatus() != 2) {
                        // The editor receives the uid extra this activity was started with, plus
                        // the article's id.
                        startActivity(new Intent(ActivityDraftArticle.this, ActivityEditArticle.class)
                                .putExtra("uid", userId).putExtra("articleId", article.getId()));
                    } else {
                        Toast.makeText(ActivityDraftArticle.this, getString(R.string.upload_prevent_tips), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The same in-progress check as the tap: deleting an uploading draft is
                    // refused with a toast.
                    if (article.getStatus() != 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDraftArticle.this);
                        builder.setMessage(getString(R.string.delete_draft_message));
                        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the bound article itself rather than its position, since
                                // the list may have been reloaded before confirmation.
                                articles.remove(article);
                                //delete data
                                draftDao.deleteArticle(article.getId());
                                //delete attachment images
                                ArrayList<ArticlePic> articlePics = (ArrayList<ArticlePic>) draftDao.findArticlePics(article.getId());
                                // The picture paths are read before deleteArticlePics removes
                                // their rows, since the paths are needed to delete the files from
                                // storage.
                                if (articlePics.size() > 0) {
                                    for (ArticlePic pic : articlePics) {
                                        FileUtil.deletePath(pic.getPath());
                                    }
                                }
                                draftDao.deleteArticlePics(article.getId());
                                BadgeCounter bc = BadgeCounter.getInstance();
                                // Posting the reloaded counter also reaches this activity's own
                                // subscriber, which reloads the list from the store.
                                bc.reloadTicketEditorCount();
                                EventBus.getDefault().post(bc);
                                updateEmptyState();
                                // This calls the adapter's own method, since the listener lives
                                // inside DraftAdapter.
                                notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(ActivityDraftArticle.this, getString(R.string.upload_delete_fail_tips), Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the long press so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Holds a row's views so recycled rows skip findViewById.
     */
    class DraftViewHolder {
        TextView titleView;
        TextView timeView;
        TextView statusView;
    }
}
