/*
 * Lists a user's articles in the user center with paging and offers deletion on the owner's own
 * profile. requestData runs the func_user_articles request, keeps the parsed MangaPage in the page
 * field and returns only a status and a has-more flag. onDataLoaded then copies page.items into
 * articles, so it depends on requestData having just run. Each row is a UserCenterPassageView: a
 * click opens the article and a long press may start DeleteArticleTask. A successful delete
 * updates the list and posts a TypeHolder event on EventBus.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.download.activity.ActivityArticleDetail;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.MangaBrief;
import cn.elvetro.manga.md.model.MangaPage;
import cn.elvetro.manga.md.model.values.TypeHolder;
import cn.elvetro.manga.md.widget.UserCenterPassageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FragmentUserCenterArticle extends FragmentUserCenterBase {

    private List<MangaBrief> articles = new ArrayList<>();
    /**
     * Last parsed page, written by requestData and read by onDataLoaded; null after a failed
     * request.
     */
    private MangaPage page;

    @Override
    protected void onDataLoaded(FragmentBaseRecycler.LoadResult result, boolean isUpdate) {
        // status 0 is set only when a page was parsed, so page is non-null inside this branch.
        if (result != null && result.status == 0) {
            if (isUpdate) {
                // A refresh replaces the list, while paging appends to it.
                articles.clear();
            }
            //过滤已经存在
            for (MangaBrief brief : page.items) {
                // Articles whose id is already listed are skipped, so an overlap between pages
                // adds no duplicate row.
                boolean add = true;
                for (MangaBrief tmpBief : articles) {
                    if(tmpBief.id == brief.id) {
                        add = false;
                        break;
                    }
                }
                if(add) {
                    articles.add(brief);
                }
            }
        }
        // The base class is called in every case, after articles has been updated.
        super.onDataLoaded(result, isUpdate);
    }

    @Override
    protected int getHeaderCount() {
        // With no header rows, adapter positions index straight into articles.
        return 0;
    }

    @Override
    protected FragmentBaseRecycler.LoadResult requestData(boolean isUpdate) {
        FragmentBaseRecycler.LoadResult result = new FragmentBaseRecycler.LoadResult();
        MangaApi api = new MangaApi();
        int uid = this.uid;
        // A refresh starts at 0; paging starts after what is loaded, so with 40 articles the
        // request asks for start 40, count 20.
        int start = isUpdate ? 0 : getDataCount();
        int count = 20;
        MangaPage page = null;
        try {
            JSONObject object = new JSONObject();
            object.put("f", "func_user_articles");
            object.put("uid", uid);
            object.put("start", start);
            object.put("count", count);

            String jsonStr = object.toString();
            jsonStr = api.postToServer(jsonStr);
            page = MangaPage.parse(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.page = page;
        if(page != null) {
            result.status = 0;
            result.hasMore = page.hasNext;
        } else {
            result.status = -1;
        }
        return result;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        PassageHolder passageHolder = (PassageHolder) holder;
        MangaBrief article = articles.get(position);
        UserCenterPassageView passageView = passageHolder.passageView;
        passageView.setModel(article);
        // Images load here only when the list is not scrolling; onScrollIdle fills them in
        // afterwards.
        if(!scrolling){
            passageView.refreshImages();
        }
        // The listeners capture the position at bind time; openArticle and showArticleMenu check
        // it against the current size.
        passageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(position);
            }
        });
        passageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showArticleMenu(position);
                return true;
            }
        });
    }

    @Override
    protected int getDataCount() {
        return articles.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        UserCenterPassageView view = new UserCenterPassageView(getActivity(), null);
        return new PassageHolder(view);
    }

    @Override
    protected void getItemOffsets(Rect rect, int position) {
        // Adds spacing above every item and nothing on the other sides.
        rect.set(0, spacing, 0, 0);
    }

    void openArticle(int position) {
        // A stale position past the end, for example after a deletion, is ignored.
        if(position < articles.size()){
            MangaBrief article = articles.get(position);
            ActivityArticleDetail.start3(getActivity(), article.id, ReaderConstants.FROM_USER_CENTER,"");
        }
    }

    void showArticleMenu(final int position) {
        // The delete menu appears only when the shown profile belongs to the signed-in user.
        if(uid != UserManager.getInstance().getUser().getUserId()){
            return;
        }
        if(position < articles.size()){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(new String[]{getString(R.string.article_delete)}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeleteArticleTask task = new DeleteArticleTask(position);
                    task.executeOnThreadPool(new Void[0]);
                }
            });
            builder.setCancelable(true);

            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Deletes one article on the server using the user key and article id, then updates the list
     * on the UI thread.
     */
    class DeleteArticleTask extends ThreadPoolTask {
        private int articleIndex;
        private MangaBrief article;

        public DeleteArticleTask(int articleIndex) {
            this.articleIndex = articleIndex;
            // The article object is kept here, and later removal uses it rather than the index, so
            // list changes in between do not remove a different row.
            this.article = articles.get(this.articleIndex);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            int articleId = article.id;

            MangaApi api = new MangaApi();
            String userKey = UserManager.getInstance().getUser().getUserKey();
            JSONObject object = new JSONObject();

            String jsonStr = null;
            try {
                object.put("f", "func_article_delete");
                object.put("userkey", userKey);
                object.put("id", articleId);

                jsonStr = object.toString();
                jsonStr = api.postToServer(jsonStr);
            } catch (Exception e) {
            }
            return BaseResponse.parse(jsonStr);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The user may have left the screen while the request ran; nothing is shown then.
            if (getActivity() == null) {
                return;
            }
            BaseResponse result = (BaseResponse) o;
            if (result != null && result.retCode == 0) {
                // Removed by object, matching the article captured when the task was created.
                articles.remove(article);
                notifyDataChanged();
                Toast.makeText(getActivity(), getString(R.string.article_delete_tip), Toast.LENGTH_SHORT).show();
                TypeHolder.Kind kind = TypeHolder.Kind.Article;
                // Posts a TypeHolder of kind Article on the default EventBus for its subscribers.
                EventBus.getDefault().post(new TypeHolder(kind));
            } else {
                Toast.makeText(getActivity(), getString(R.string.article_delete_ec), Toast.LENGTH_SHORT).show();
            }
            FileUtil.showDialogFor(getContext(), result);
        }
    }

    /**
     * After scrolling stops, refreshes images on each attached passage view, covering rows whose
     * image load was skipped during binding.
     */
    @Override
    protected void onScrollIdle() {
        int count = recyclerView.getChildCount();
        View child;
        for(int i = 0; i < count; i++){
            child = recyclerView.getChildAt(i);
            if(child instanceof UserCenterPassageView){
                ((UserCenterPassageView) child).refreshImages();
            }
        }
    }

    private class PassageHolder extends RecyclerView.ViewHolder {
        public UserCenterPassageView passageView;

        public PassageHolder(View itemView) {
            super(itemView);
            // The item view itself is the passage view, as built in createItemViewHolder.
            passageView = (UserCenterPassageView) itemView;
        }
    }

}
