/*
 * Dialog button handler that asks SystemMessageManager to delete the user's messages, then empties
 * the fragment's shared message list and notifies its adapter so the list matches storage; the
 * button index is not checked.
 */
package cn.elvetro.manga.md.fragment;

import android.content.DialogInterface;

import cn.elvetro.manga.md.db.sys_msg.SystemMessageManager;

/** Clears all system messages in FragmentSystemMessage when the dialog is confirmed */
class ClearMessagesListener implements DialogInterface.OnClickListener {
    final FragmentSystemMessage fragment;

    ClearMessagesListener(FragmentSystemMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SystemMessageManager().deleteAllForUser();
        fragment.messages.clear();
        fragment.adapter.notifyDataSetChanged();
    }
}
