package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityEditIntroduction;
import cn.elvetro.manga.download.activity.ActivityEditNickName;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.download.activity.ActivityUserEditor;
import cn.elvetro.manga.logic.UserManager;
import host.AppHost;

/** From my profile page, edit the avatar, nickname, introduction, gender and privacy; the server keeps them. */
@RunWith(host.ServerRunner.class)
public class UserEditorTest {

	@Test
	public void editProfileAndPrivacy() throws Exception {
		// a new account: logged in by phone and SMS code
		AppHost host = AccountSteps.openLogin();
		host.step("tap:tv_switch_mode");
		host.step("type:editTextUserName=13700000027");
		host.step("tap:btn_send_vercode");
		host.settle(1000);
		host.step("type:et_verify_code=@sms:13700000027");
		host.step("tap:btnLogin");
		host.settle(1500);
		host.step("tap:button1");
		host.settle(1500);
		host.step("tap:menu");
		host.step("tap:dh_header");
		host.settle(1500);
		host.step("tap:title_bt");
		assertTrue(host.top() instanceof ActivityUserEditor);

		// a picture of the phone's gallery, cropped by the phone's crop screen, becomes the avatar
		host.step("put:Pictures/me.jpg=stubs/server/data/img/102/cover.jpg");
		host.step("tap:user_editor_edit_head_layout");
		host.settle(1500);
		host.step("tap:select_item");
		host.settle(1500);
		assertEquals(1, AppHost.serverSaid("(crop screen: 120 x 160 picture cropped to 400 x 400)"));
		assertEquals(1, AppHost.serverSaid("upload /user_uploadhead.php"));

		host.step("tap:user_editor_edit_nickname_layout");
		assertTrue(host.top() instanceof ActivityEditNickName);
		host.step("type:nick_name=改名的读者");
		host.step("tap:save");
		host.settle(1500);
		assertTrue(host.print("toast").contains("[toast] 修改成功"));
		host.step("tap:user_editor_edit_introduction_layout");
		assertTrue(host.top() instanceof ActivityEditIntroduction);
		host.step("type:introduction=喜欢科幻漫画");
		host.step("tap:save");
		host.settle(1500);
		host.step("tap:user_editor_edit_gender_layout");
		host.step("tap:text1#1");
		host.settle(1500);
		String screen = host.print("edited");
		assertTrue(host.top() instanceof ActivityUserEditor);
		assertTrue(screen.contains("#user_editor_nickname_text \"改名的读者\""));
		assertTrue(screen.contains("#user_editor_introduction_text \"喜欢科幻漫画\""));
		assertTrue(screen.contains("#user_editor_gender_text \"女\""));
		host.step("tap:activity_user_editor_flag_one_view");
		host.settle(1500);
		assertEquals(1, UserManager.getInstance().getUser().getLevel());

		// my page, loaded again from the server, shows them
		host.step("back");
		host.step("back");
		host.step("tap:menu");
		host.step("tap:dh_header");
		host.settle(1500);
		screen = host.print("my page");
		assertTrue(host.top() instanceof ActivityUserCenter);
		assertTrue(screen.contains("#userName \"改名的读者\""));
		assertTrue(screen.contains("\"喜欢科幻漫画\""));
		android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) host.top().findViewById(cn.elvetro.manga.ui.R.id.avatar)).getDrawable();
		assertEquals(400, ((android.graphics.drawable.BitmapDrawable) avatar).getBitmap().getWidth());
	}

	@Test
	public void accountEditScreenKeepsTheArea() throws Exception {
		// the account edit screen loads the profile again, avatar included; my info page still shows my area
		AppHost host = AccountSteps.loggedIn("13800000003", "night2026");
		host.step("open:cn.elvetro.manga.ui.ActivityEditUserInfo");
		host.settle(1500);
		host.step("back");
		host.step("open:cn.elvetro.manga.ui.ActivityUserInfo");
		host.settle(1500);
		assertTrue(host.print("my info").contains("#tv_user_location \"所在地：广州\""));
	}

	@Test
	public void sortByTimeInThePicker() throws Exception {
		AppHost host = AccountSteps.openLogin();
		// a.jpg comes first by name, b.jpg, five days older, first by time
		host.step("put:Pictures/a.jpg=stubs/server/data/img/102/cover.jpg");
		host.step("put:Pictures/b.jpg=stubs/server/data/img/101/1/1.jpg@-5d");
		host.step("open:cn.elvetro.manga.download.activity.ActivitySelectPic");
		host.settle(1500);
		android.app.Activity picker = host.top();
		host.step("tap:select_sort");
		host.step("tap:@按时间排序");
		host.step("tap:select_item#0");
		String picked = org.robolectric.Shadows.shadowOf(picker).getResultIntent().getStringArrayListExtra("select_pic_item").get(0);
		android.database.Cursor c = picker.getContentResolver().query(android.net.Uri.parse(picked), new String[] {"_display_name"}, null, null, null);
		c.moveToFirst();
		assertEquals("b.jpg", c.getString(0));
	}
}
