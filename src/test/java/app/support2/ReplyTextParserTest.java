package app.support2;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReplyTextParserTest {

	@Test
	public void replyMarkerBecomesAClickableSpanBetweenPlainText() {
		final StringBuilder clicked = new StringBuilder();
		ReplyTextParser parser = new ReplyTextParser();
		parser.setListener(new ReplyTextParser.ReplyClickListener() {
			@Override
			public void onReplyClick(View view, int toFloor, String param) {
				clicked.append(toFloor).append('/').append(param);
			}
		});

		Spannable text = parser.parse("ok " + ReplyTextParser.formatReplyMarker(3, 12) + "thanks #{bad}# end");
		assertEquals("ok 回复12楼: thanks  end", text.toString());
		ReplySpan[] spans = text.getSpans(0, text.length(), ReplySpan.class);
		assertEquals(1, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(9, text.getSpanEnd(spans[0]));
		spans[0].onClick(new View(RuntimeEnvironment.getApplication()));
		assertEquals("-101/3,12", clicked.toString());
	}
}
