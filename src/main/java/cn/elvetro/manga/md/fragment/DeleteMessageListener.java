/*
 * Dialog item handler that deletes one system message from storage and from the outer fragment's
 * list, then refreshes the adapter.
 */
package cn.elvetro.manga.md.fragment;

import android.content.DialogInterface;

import cn.elvetro.manga.md.db.sys_msg.SystemMessageManager;

/** Delete message listener for a single message in FragmentSystemMessage MessageHolder */
class DeleteMessageListener implements DialogInterface.OnClickListener {
    final FragmentSystemMessage.MessageHolder holder;
    final int position;

    DeleteMessageListener(FragmentSystemMessage.MessageHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only choice 0 deletes; any other choice closes the dialog and leaves the message.
        if (which == 0) {
            // The id must be read before the remove below, because removing first would shift a
            // different message into this position.
            new SystemMessageManager().deleteById(holder.outer.messages.get(position).getId());
            holder.outer.messages.remove(position);
            holder.outer.adapter.notifyDataSetChanged();
        }
    }
}
