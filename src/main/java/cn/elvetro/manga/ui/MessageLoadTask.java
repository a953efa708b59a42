package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.MessageData;
import cn.elvetro.manga.md.db.sys_msg.SystemMessage;
import cn.elvetro.manga.md.db.sys_msg.SystemMessageManager;

import java.util.List;

/**
 * Finds the message for the message view: the newest system message, while it is unread and not
 * the one last dismissed. A found message makes the info button blink until it is opened.
 */
class MessageLoadTask extends AsyncTask<Void, Void, MessageData> {
	final ViewMessage view;

	MessageLoadTask(ViewMessage view) {
		this.view = view;
	}

	@Override
	protected MessageData doInBackground(Void... params) {
		List<SystemMessage> messages = new SystemMessageManager().listByTime();
		if (messages.isEmpty()) {
			return null;
		}
		SystemMessage sysMsg = messages.get(0);
		if (Boolean.TRUE.equals(sysMsg.getRead())
				|| sysMsg.getId() == ActionRouter.getReadMessageId(view.getContext())) {
			return null;
		}
		MessageData data = new MessageData();
		data.item = new MessageData.Item();
		data.item.id = sysMsg.getId();
		data.item.title = sysMsg.getTitle() == null ? "" : sysMsg.getTitle();
		data.item.content = sysMsg.getContent() == null ? "" : sysMsg.getContent();
		data.item.linkText = sysMsg.getCtrlText() == null ? "" : sysMsg.getCtrlText();
		data.item.target = sysMsg.getCtrlParam() == null ? "" : sysMsg.getCtrlParam();
		// a link of the message opens in the browser
		if (data.item.target.startsWith("http")) {
			data.item.type = "url";
		}
		return data;
	}

	@Override
	protected void onPostExecute(MessageData result) {
		if (result != null) {
			view.message = result;
			ViewMessage.scheduleBlink(view);
		}
	}
}
