/*
 * Receives OPPO push callbacks for three message types, a, d_2 and b_2; each override lets the
 * PushService superclass process the message first, then writes its toString to the error log
 * under the tag oppoPush.
 */
package cn.elvetro.manga.md.push.service;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.h.a;
import com.coloros.mcssdk.h.b_2;
import com.coloros.mcssdk.h.d_2;

public class OppoPushService extends PushService {
	/**
	 * Writes s to the error log under the same oppoPush tag that the overrides use.
	 */
	private void Log(String s) {Log.e("oppoPush", s);}

	@Override
	public void processMessage(Context context, a message) {
		super.processMessage(context,message);
		Log.e("oppoPush", message.toString());
	}

	@Override
	public void processMessage(Context context, d_2 commandResult) {
		super.processMessage(context, commandResult);
		Log.e("oppoPush", commandResult.toString());
	}

	@Override
	public void processMessage(Context context, b_2 notMsg) {
		super.processMessage(context, notMsg);
		Log.e("oppoPush", notMsg.toString());
	}
}
