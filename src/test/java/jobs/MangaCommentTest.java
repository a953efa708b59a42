package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.ui.ActivityMangaComment;
import cn.elvetro.manga.ui.ActivityPostComment;
import cn.elvetro.manga.ui.ActivitySubComment;
import cn.elvetro.manga.ui.R;
import host.AppHost;

/** A comic's comments; another reader's comment is reported, posting asks for a login first, the posted comment is listed, a reply shows in its thread, one that opens with blank lines is not sent, and a picture of the gallery goes with one. */
@RunWith(host.ServerRunner.class)
public class MangaCommentTest {

	@Test
	public void loginPostAndSeeComment() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the comic detail screen opens the list with the comic's id and name
		host.step("open:cn.elvetro.manga.ui.ActivityMangaComment,mid=int:101,title=星海旅人");
		host.settle(3000);
		assertTrue(host.print("comments").contains("\"画风太好看了，期待下一话！\""));
		// a long press on another reader's comment offers 举报, which sends the report at once
		host.step("longpress:layout");
		host.step("tap:@举报");
		assertTrue(host.print("reported").contains("[toast] 举报已提交，我们会尽快处理"));

		host.step("tap:commentEdit");
		assertTrue(host.print("post").contains("\"登录后才能评论\""));
		host.step("tap:button1");
		assertTrue(host.top() instanceof ActivityUserLogin);
		host.step("type:editTextUserName=13800000001");
		host.step("type:editTextPassword=test1234");
		host.step("tap:btnLogin");
		host.settle(2000);
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityMangaComment);

		host.step("tap:commentEdit");
		assertTrue(host.top() instanceof ActivityPostComment);
		host.step("type:input_comment=好看");
		host.step("tap:btn_post_comment");
		assertTrue(host.print("too short").contains("\"评论内容不能少于5个字\""));
		host.step("tap:button1");
		host.step("type:input_comment=这一话的分镜真不错");
		host.step("tap:btn_post_comment");
		host.settle(2000);
		// the post screen's result goes back to the list, which then reloads
		assertTrue(host.top() instanceof ActivityMangaComment);
		host.settle(2000);
		ListView list = host.top().findViewById(R.id.listView);
		assertEquals(0, row(list, "这一话的分镜真不错"));
		int old = row(list, "画风太好看了，期待下一话！");
		assertEquals(1, old);

		// a tap on a comment opens its reply thread
		host.step("tap:@画风太好看了，期待下一话！");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivitySubComment);
		assertTrue(host.print("thread").contains("同感，星门那段超燃"));
		// a long press on a reply shows its menu, and the thread stays
		host.step("longpress:@回复1楼: 同感，星门那段超燃");
		String menu = host.print("reply menu");
		assertTrue(menu, menu.contains("[dialog]") && menu.contains("\"复制\"") && host.top() instanceof ActivitySubComment);
		host.step("tap:@复制");
		assertTrue(host.print("copied").contains("[toast] 已复制到剪贴板"));
		// the thread's topic heads it, and a reply posted there shows in it
		ListView thread = host.top().findViewById(R.id.listView);
		assertEquals(0, row(thread, "画风太好看了，期待下一话！"));
		host.step("tap:@画风太好看了，期待下一话！");
		host.step("type:input_comment=星门那一页我看了三遍");
		host.step("tap:btn_post_comment");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivitySubComment);
		host.settle(2000);
		assertTrue(row(thread, "星门那一页我看了三遍") > 0);

		// a comment that opens with blank lines is taken for spam: the post screen closes and nothing is sent
		host.step("back");
		host.step("tap:commentEdit");
		host.step("type:input_comment=\n\n\n好看好看");
		host.step("tap:btn_post_comment");
		host.settle(2000);
		host.step("open:cn.elvetro.manga.ui.ActivityMangaComment,mid=int:101,title=星海旅人");
		host.settle(3000);
		list = host.top().findViewById(R.id.listView);
		assertEquals(0, row(list, "这一话的分镜真不错"));
		assertEquals(-1, row(list, "\n\n\n好看好看"));

		// the home screen (which loads the account's picture allowance) and the list again: a comment with a
		// picture of the phone's gallery uploads the picture, then the comment is sent
		for (String step : ("back;back;open:cn.elvetro.manga.ui.ActivityMangaComment,mid=int:101,title=星海旅人;wait:3000;put:Pictures/panel.jpg=stubs/server/data/img/101/1/1.jpg;"
				+ "tap:commentEdit;type:input_comment=星门那页的配色绝了;tap:btn_post_comment_image;tap:check;tap:done;tap:btn_post_comment;wait:2000").split(";")) host.step(step);
		assertEquals(1, AppHost.serverSaid("upload /discuss/discuss_upload.php"));
		assertEquals(0, row(host.top().findViewById(R.id.listView), "星门那页的配色绝了"));
	}

	/** The row of the list that holds the text (rows off the screen included), or -1. */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) return i;
		}
		return -1;
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
