/*
 * Parses a manga's detail record from a JSON object into public fields. Scalar fields are read
 * through BukaUtils helpers, passing "" or 0 as the fallback. The two arrays, extrainfo and pics,
 * are parsed by hand. parse is the only shown way to build an instance.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//漫画详细信息
public class BookDetail implements Serializable {
	public String intro;//描述
	public String pics[];//图片
	public String contactInfo;//联系方式
	public int disMid;//dis_mid	
	
	public int expandCtrlType;//跳转按钮类型
	public String expandBtnText;//跳转按钮标题
	public String expandCtrlParam;//跳转参数
	public String extraInfoTitle;//附加信息列表标题
	public GoodsItem extraInfo[];//附加信息列表
	
	public static BookDetail parse(JSONObject jo){
		BookDetail bd = new BookDetail();
		bd.intro = BukaUtils.optString(jo, "intro", "");
		bd.contactInfo = BukaUtils.optString(jo, "contact_info", "");
		
		bd.expandBtnText = BukaUtils.optString(jo, "expand_btn_text", "");
		bd.expandCtrlType = BukaUtils.optInt(jo, "expand_ctrltype", 0);
		bd.expandCtrlParam = BukaUtils.optString(jo, "expand_ctrlparam", "");	
		
		bd.extraInfoTitle = BukaUtils.optString(jo, "extrainfo_title", "");
		bd.disMid = BukaUtils.optInt(jo, "dis_mid", 0);
		
		// Both arrays are read inside one try, so a JSONException in extrainfo skips pics entirely
		// (it stays null) and leaves later extraInfo slots null.
		try{
			//解析extrainfo
			if(jo.has("extrainfo")){
				Object obj = jo.get("extrainfo");
				// instanceof is false for null, so a missing key or a non-array value such as a
				// string leaves the field null rather than empty.
				if(obj!=null && obj instanceof JSONArray){
					JSONArray ja = (JSONArray)obj;
					int len = ja.length();
					
					// An empty JSON array gives a zero-length array, not null, so callers must
					// check for both.
					bd.extraInfo = new GoodsItem[len];
					for(int i = 0; i < len; ++i){
						JSONObject gj = ja.getJSONObject(i);
						bd.extraInfo[i] = GoodsItem.fromJson(gj);
					}
				}
			}
		
			//解析pics
			if(jo.has("pics")){
				Object obj = jo.get("pics");
				if(obj!=null && obj instanceof JSONArray){
					JSONArray ja = (JSONArray)obj;
					int len = ja.length();					
					
					bd.pics = new String[len];
					for(int i = 0; i < len; ++i){
						bd.pics[i] = ja.getString(i);
					}
				}
			}
		}
		catch(JSONException ex){
		}		
		return bd;		
	}	
	
	/**
	 * parse never assigns title, so it stays null unless a caller sets it.
	 */
	public String title;
}
