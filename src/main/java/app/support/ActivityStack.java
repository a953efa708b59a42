/*
 * Keeps activities in a static list in the order they were pushed, and peek returns the most
 * recent. Callers must push and remove as activities come and go. showNoticeDialog reads notice
 * text and a cancelable flag from JSON on the main thread, then starts ActivityBindDialog from the
 * top activity.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityBindDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityStack {
    /**
     * Holds strong references, so an activity stays listed until remove is called for it.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * Returns null both for an empty list and for any exception while reading it.
     */
    public static Activity peek() {
    	try{
	        int size = activities.size();
	        return size > 0 ? activities.get(size - 1) : null;
    	}
    	catch(Exception e)
    	{
    		
    	}
        return null;
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void showNoticeDialog(final JSONObject info)
    {
    	// A null info returns before anything is posted to the main thread.
    	if(info == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					JSONObject jObject = info;
		            if (jObject != null) {
		                String text = BukaUtils.optString(jObject, "notice", "");
		                // Only the integer 1 makes the dialog cancelable; a missing key defaults
		                // to 0.
		                boolean cancelable = BukaUtils.optInt(jObject, "cancelable", 0) == 1;
			            if(TextUtils.isEmpty(text)) return ;

			            // With no activity on the stack there is nothing to start the dialog from,
			            // so the notice is dropped.
			            if(ActivityStack.peek() == null) return ;

			            Intent intent = new Intent(ActivityStack.peek(), ActivityBindDialog.class);
			            intent.putExtra("bind_info", text);
			            intent.putExtra("cancleable", cancelable);
			            ActivityStack.peek().startActivity(intent);		                
		            }
		        } catch (Exception e) {
					e.printStackTrace();
		        }            	
			}
		});    	
    }
}
