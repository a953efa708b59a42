/*
 * Sends a report about one item to the server through a func_usertipoff call, with cause fixed at
 * 1.
 */
package cn.elvetro.manga.logic;

import app.support2.ThreadPoolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTask extends ThreadPoolTask{
	private int type=0;
	private int parentId=0;
	private int contentId=0;

	public ReportTask(int _type,int _parentId,int _contentId){
		type=_type;
		parentId=_parentId;
		contentId=_contentId;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		MangaApi requester=new MangaApi();
		int rep_type=type;
		int rep_parentId=parentId;
		int rep_contentId=contentId;
		
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("f", "func_usertipoff");
			jsonObj.put("type", rep_type);
			jsonObj.put("parent", rep_parentId);
			jsonObj.put("cid", rep_contentId);
			jsonObj.put("cause", 1);

			// The reply is ignored, and a JSONException while building the request is swallowed,
			// so callers get no success signal.
			requester.postToServer(jsonObj.toString());
		} catch (JSONException jsonE) {
		}
		return null;
	}
}
