/*
 * A clickable span for reply links that passes its floor and param to a listener on tap. It draws
 * orange text without an underline, on a light background when highlighted.
 */
package app.support2;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ReplySpan extends ClickableSpan {

	public ReplySpan(int floor, String param, ReplyTextParser.ReplyClickListener listener) {
		super();
		this.floor = floor;
		this.param = param;
		this.listener = listener;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onReplyClick(view, floor, param);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setColor(0xFFFF8A00);
		// When not highlighted, the background is fully transparent.
		ds.bgColor = highlighted ? 0xFFFFEDC7 : 0x00FFFFFF; 
		ds.setUnderlineText(false);
	}

	private int floor;
	private ReplyTextParser.ReplyClickListener listener;
	private String param;

	private boolean highlighted;
}
