/*
 * Turns a panel response string into a name, head and body item arrays and a next-page flag, with
 * fromJson calling parseItems for each array. It never throws: a JSON error stops parsing and
 * returns whatever was filled so far.
 */
package cn.elvetro.manga.logic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelResult extends BaseResponse {
	
	public class PanelItem {
		public int		ctrlType	= 0;				//控制类型
		public int		width		= 0;
		public int		height		= 0;
		public String	title		= "";				//控件标题
		public String	text= "";
		public String	ctrlParam	= "";				//控件参数
		public String	logoUrl		= "";
	}
	
	public String panelName = null;
	public PanelItem[] head = null;
	public PanelItem[] items = null;
	public boolean hasNext = false;
	
	static public PanelResult fromJson(String jstring) {
		PanelResult result = new PanelResult();
		try {
			JSONObject json = new JSONObject(jstring);
			// A missing or non-integer ret throws here, leaving every field at its starting value.
			int retCode = json.getInt("ret");
			result.retCode = retCode;
			if (json.has("panelname")) {
				result.panelName = json.getString("panelname");
			}
			// panelname is kept for any ret, but head, items and hasnext only when ret is 0;
			// hasnext of 1 gives true, any other number false.
			if (retCode == 0) {
				if (json.has("head")) {
					result.head = result.parseItems(json.getJSONArray("head"));
				}
				if (json.has("items")) {
					result.items = result.parseItems(json.getJSONArray("items"));
				}
				if (json.has("hasnext")) {
					result.hasNext = (json.getInt("hasnext") == 1);
				}
			}
		} catch (JSONException e) {
		}		
		return result;
	}
	
	private PanelItem[] parseItems(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		
		PanelItem[] items = new PanelItem[jsonArray.length()];
		
		try {
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				// PanelItem is an inner class, so each item is created from this PanelResult.
				items[i] = new PanelItem();
				//itemid、itemtype、supportsort只读取校验，不保存
				if (itemJson.has("itemid")) {
					itemJson.getInt("itemid");
				}
				if (itemJson.has("itemtype")) {
					itemJson.getInt("itemtype");
				}
				// Missing keys fall back to ctrltype 0, width and height 100 and empty strings,
				// e.g. an item with only title A gets size 100 x 100.
				items[i].ctrlType	= (itemJson.has("ctrltype") ? itemJson.getInt("ctrltype") : 0);
				items[i].width		= (itemJson.has("width") ? itemJson.getInt("width") : 100);
				items[i].height		= (itemJson.has("height") ? itemJson.getInt("height") : 100);
				items[i].ctrlParam	= (itemJson.has("ctrlparam") ? itemJson.getString("ctrlparam") : "");
				items[i].title		= (itemJson.has("title") ? itemJson.getString("title") : "");
				items[i].text 		= (itemJson.has("text")  ? itemJson.getString("text")  : "");
				items[i].logoUrl	= (itemJson.has("logourl") ? itemJson.getString("logourl") : "");
				if (itemJson.has("supportsort")) {
					itemJson.getInt("supportsort");
				}
			}
		} catch (JSONException e) {
			// One malformed item discards the whole array, not just that item.
			items = null;
		}
		return items;
	}
}
