package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MangaApiTest {

	@Test
	public void notifyAnswerFillsTheFieldsTheBackgroundCheckReads() {
		MangaApi api = new MangaApi() {
			@Override
			public String postToServer(String jsonBody) {
				return "{\"ret\":0,\"replyunread\":1,\"replylasttime\":100,\"subreplyunread\":2,\"subreplylasttime\":200,"
						+ "\"appupinfo\":[{\"appid\":601,\"name\":\"像素冒险\",\"package\":\"example.pixel.adventure\",\"vercode\":2,\"vername\":\"1.1\"}]}";
			}
		};
		SyncState state = api.syncNotify(0, "", 0, 0, 0, 0, 0);
		// the sub-reply notice: its own count and time, apart from the replies'
		assertEquals(2, state.itemCount);
		assertEquals(200, state.subReplyTime);
		assertEquals(100, state.position);
		// the app update notice
		ImageInfo3 app = state.chapters[0];
		assertEquals(601, app.appId);
		assertEquals("example.pixel.adventure", app.packageName);
		assertEquals(2, app.versionCode);
		assertEquals("像素冒险", app.message);
	}
}
