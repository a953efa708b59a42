/*
 * Reply-text click handler that passes the clicked code and name, with the ViewRecomAfterRead
 * context, to BukaUtils.openWithReferFirst; the clicked view is ignored.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.View;

import app.support2.ReplyTextParser;
import app.util.BukaUtils;

class RecomItemClickCallback implements ReplyTextParser.ReplyClickListener {
    final ViewRecomAfterRead view;

    RecomItemClickCallback(ViewRecomAfterRead view) {
        this.view = view;
    }

    @Override
    public void onReplyClick(View v, int code, String name) {
        Context context = this.view.getContext();
        BukaUtils.openWithReferFirst(context, code, name);
    }
}
