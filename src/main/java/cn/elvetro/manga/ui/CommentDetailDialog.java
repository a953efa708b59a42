package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.ComicDetail;
import cn.elvetro.manga.logic.ItemResult;
import cn.elvetro.manga.logic.MangaApi;

/**
 * Shows one reply of a topic: its author as the title and its text. A reply that is not loaded
 * yet is fetched by topic and floor.
 */
class CommentDetailDialog extends Dialog {
    private final TextView textView;

    CommentDetailDialog(Context context) {
        super(context);
        int padding = ScreenUtil.dpToPx(16, context);
        textView = new TextView(context);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);
        setCanceledOnTouchOutside(true);
    }

    void bindInfo(ComicDetail info) {
        setTitle(info.userName);
        textView.setText(info.text);
    }

    void showComment(int parentCid, int floor) {
        textView.setText(R.string.action_download_loading);
        new ThreadPoolTask<Integer, Void, ItemResult>() {
            @Override
            protected ItemResult doInBackground(Integer... params) {
                return new MangaApi().getDiscussDetail(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(ItemResult result) {
                if (result != null && result.retCode == 0 && result.detail != null) {
                    bindInfo(result.detail);
                    return;
                }
                dismiss();
                String msg = result == null || TextUtils.isEmpty(result.msg)
                        ? getContext().getString(R.string.MyCommentListActivity_deleteSucceeded) : result.msg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }.executeOnThreadPool(parentCid, floor);
    }
}
