/*
 * Turns comment text that contains #{...}# JSON markers into styled text. Plain stretches are
 * copied as they are, and each marker is replaced by its text field. Markers that carry a type
 * become clickable spans wired to the current listener.
 */
package app.support2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyTextParser {
	private ReplyClickListener listener;
	
    public static String formatReplyMarker(int toFloor, int toReplyFloor) {
    	// For (3, 5) this yields a marker with text 回复5楼:, type -101 and param "3,5", followed by
    	// a space.
    	return String.format("#{text:\"回复%d楼:\",type:%d,param:\"%d,%d\"}# ", toReplyFloor,
    			-101, toFloor, toReplyFloor);
    }

	public Spannable parse(String comment) {
		Pattern pattern = Pattern.compile("#\\{.+?\\}#");
		String item = "";
		Matcher m = pattern.matcher(comment);
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		int lastEnd = 0;
		
		while (m.find())
		{
			int start = m.start();
			int end = m.end();
			
			// append previous string to the string builder
			if (lastEnd < start) {
				ssb.append(comment.substring(lastEnd, start));
			}
			lastEnd = end;
			
			item = comment.substring(start, end);
			if (TextUtils.isEmpty(item))
				continue;
			
			CharSequence text = "";
			try {
				// Stripping the outer # characters leaves a JSON object; a marker that fails to
				// parse adds nothing, and one with a type but no param shows as plain text.
				String json = item.substring(1, item.length() - 1);
				JSONObject jo = new JSONObject(json);
				text = jo.getString("text");
				
				SpannableString customString = new SpannableString(text);
				if (jo.has("type")) {
					int type = jo.getInt("type");
					String param =  jo.getString("param");
					
					// The marker's type fills the span's floor argument.
					customString.setSpan(new ReplySpan(type, param, listener), 0, customString.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					text = customString;
				}
				
			} catch (JSONException e) {
				
			}
			ssb.append(text);
		}
		
		// insert the non-custom portion
		if (lastEnd < comment.length())
			ssb.append(comment.substring(lastEnd, comment.length()));
		else
			ssb.append(" ");
		// A comment that ends in a marker, or an empty comment, gets a single trailing space
		// instead of trailing text.
		return ssb;
	}

	public interface ReplyClickListener {
		void onReplyClick(View view, int toFloor, String param);
    }

	public void setListener(ReplyClickListener listener) {
		this.listener = listener;
	}
	
	
}
