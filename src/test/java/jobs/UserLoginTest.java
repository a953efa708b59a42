package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.logic.UserManager;
import host.AppHost;

/** Log in from the drawer's header with an account and password, or with a phone and an SMS code. */
@RunWith(host.ServerRunner.class)
public class UserLoginTest {

	@Test
	public void accountAndPassword() throws Exception {
		AppHost host = AccountSteps.openLogin();
		// no WeChat, QQ or Weibo app here: each sign-in reports not installed or cancelled
		host.step("tap:btn_wx_login");
		assertTrue(host.print("wechat").contains("[toast] 登录失败（2）"));
		host.step("tap:btn_qq_login");
		host.step("tap:btn_wb_login");
		// one-click login (no screen of the app opens it): no SIM, so it fails and closes
		host.step("open:cm.pass.sdk.activity.BufferActivity");
		assertTrue(host.print("one-click").contains("#umcsdk_title_name_text \"登录漫画\""));
		host.step("allow");
		assertTrue(host.top() instanceof ActivityUserLogin);
		assertFalse(UserManager.getInstance().isLoginValid());

		host.step("type:editTextUserName=reader@example.com");
		host.step("type:editTextPassword=wrongpass");
		host.step("tap:btnLogin");
		host.settle(1500);
		assertTrue(host.print("wrong password").contains("#text_error \"密码错误\""));
		assertFalse(UserManager.getInstance().isLoginValid());

		host.step("type:editTextPassword=reader123");
		host.step("tap:btnLogin");
		host.settle(1500);
		assertTrue(host.print("login").contains("\"登录成功\""));
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityMain);
		assertEquals(10002, UserManager.getInstance().getUser().getUserId());
		assertTrue(UserManager.getInstance().isLogged());
		host.step("tap:menu");
		assertTrue(host.print("drawer").contains("#dh_nickname \"白纸\""));
	}

	@Test
	public void phoneAndSmsCode() throws Exception {
		AppHost host = AccountSteps.openLogin();
		host.step("tap:tv_switch_mode");
		host.step("type:editTextUserName=13800000001");
		host.step("tap:btn_send_vercode");
		host.settle(1500);
		host.step("type:et_verify_code=@sms:13800000001");
		host.step("tap:btnLogin");
		host.settle(1500);
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityMain);
		assertEquals(10001, UserManager.getInstance().getUser().getUserId());
		assertEquals("漫画迷小林", UserManager.getInstance().getUser().getAuthorName());
	}
}
