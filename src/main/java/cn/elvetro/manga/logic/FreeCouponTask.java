/*
 * Background request for a free-read coupon on one manga chapter, reporting to a ChapterPayLayout.
 * The user key is captured when the task is built; doInBackground posts the JSON request, parses
 * ret, coupon and msg into a CouponResult, and pads the run to at least one second. onPreExecute
 * shows the loading tip and onPostExecute hands the result, null when the request could not be
 * built or the reply was empty, to the layout.
 */
package cn.elvetro.manga.logic;

import android.os.SystemClock;
import android.text.TextUtils;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.md.model.coupon.Coupon;
import cn.elvetro.manga.md.widget.ChapterPayLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeCouponTask extends ThreadPoolTask {
	/**
	 * Marker type; the listener set here has to be a ChapterPayLayout, since both callbacks cast
	 * it.
	 */
	public interface FreeCouponListener {

	}

	private FreeCouponListener listener;

	private int mangaId;

	private int chapterId;

	private String userKey;

	public FreeCouponTask(int mangaId, int chapterId) {
		this.mangaId = mangaId;
		this.chapterId = chapterId;
		userKey = UserManager.getInstance().getUser().getUserKey();
	}

	@Override
	protected Object doInBackground(Object... params) {
		long startTime = SystemClock.elapsedRealtime();
		CouponResult result = null;
		MangaApi request = new MangaApi();
	    String req = null;
	    try {
	         JSONObject reqObj = new JSONObject();
	         reqObj.put("f", "func_make_free_read_coupon");
	         reqObj.put("mid", mangaId);
	         reqObj.put("cid", chapterId);
	         reqObj.put("userkey", userKey);
	         reqObj.put("activity", "1");
	         req = reqObj.toString();
	    } catch (JSONException e) {   
            req = null;
        }
	    if(req != null) {
	    	String httpBack = request.postToServer(req);
	        if(!httpBack.equals("") && !TextUtils.isEmpty(httpBack)) {
	        	result = new CouponResult();
	        	try {
	        		JSONObject backObj = new JSONObject(httpBack);
					// A missing ret yields -1; if parsing throws, the partly filled result is
					// still returned.
					result.retCode = BukaUtils.optInt(backObj, "ret", -1);
					
					JSONObject couponObj = BukaUtils.optJsonObject(backObj, "coupon");
					if(couponObj != null) {
						result.coupon = Coupon.parse(couponObj);
					}
					result.msg = BukaUtils.optString(backObj, "msg", "");
	        	} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	        }
	    }
        long runTime = SystemClock.elapsedRealtime() - startTime;
        runTime = Math.abs(runTime);
        // Example: a 300 ms request sleeps 700 ms more, so the loading tip stays up for at least
        // one second.
        if(runTime < 1000) {
        	try {
				Thread.sleep(1000 - runTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
		return result;
	}

	public void setListener(FreeCouponListener listener) {
		this.listener = listener;
	}
	

	@Override
	protected void onPostExecute(Object obj) {
		if(listener != null) {
			ChapterPayLayout layout = (ChapterPayLayout)listener;
			layout.onCouponResult((CouponResult)obj);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null) {
			ChapterPayLayout layout = (ChapterPayLayout)listener;
			layout.showLoadingTip();
		}
	}
	
}
