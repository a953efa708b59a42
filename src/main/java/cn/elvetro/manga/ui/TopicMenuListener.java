package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.logic.CommentItem;

/**
 * The topic menu: 0 opens the replies, 1 the user who wrote the topic, 2 deletes the topic.
 */
class TopicMenuListener implements DialogInterface.OnClickListener {
    final ViewMyTopicList list;
    final CommentItem topic;

    TopicMenuListener(ViewMyTopicList list, CommentItem topic) {
        this.list = list;
        this.topic = topic;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ViewMyTopicList.openTopicDetail(list, topic);
                break;
            case 1:
                ActivityUserCenter.start(list.getContext(), topic.userId, 0);
                break;
            case 2:
                ViewMyTopicList.deleteTopic(list, topic.disId);
                break;
            default:
                break;
        }
    }
}
