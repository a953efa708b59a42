package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityBindPhone;
import cn.elvetro.manga.download.activity.ActivityChangeBindPhone;
import cn.elvetro.manga.download.activity.ActivityDeleteAccount;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.download.activity.ActivityRegistSuccess;
import cn.elvetro.manga.download.activity.ActivityUserEditor;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.ActivityChangePassword;
import host.AppHost;

/** Bind a phone from the drawer, change it and the password in the profile editor, delete an account. */
@RunWith(host.ServerRunner.class)
public class AccountSecurityTest {

	private static void openEditor(AppHost host) throws Exception {
		host.step("tap:menu");
		host.step("tap:dh_header");
		host.settle(1500);
		host.step("tap:title_bt");
		assertTrue(host.top() instanceof ActivityUserEditor);
	}

	@Test
	public void bindAndChangePhoneThenPassword() throws Exception {
		AppHost host = AccountSteps.loggedIn("keeper@example.com", "keep1234");
		host.step("tap:menu");
		host.step("tap:mdd_bind_phone_layout");
		assertTrue(host.top() instanceof ActivityBindPhone);
		host.step("type:phone=13700000026");
		host.step("tap:send_vercode");
		host.settle(1000);
		host.step("type:vercode=@sms:13700000026");
		host.step("tap:bind_phone");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityRegistSuccess);
		assertTrue(host.print("bound").contains("#tv_account_num \"137****0026\""));
		host.step("back");

		openEditor(host);
		host.step("tap:user_editor_edit_phone_layout");
		assertTrue(host.top() instanceof ActivityChangeBindPhone);
		host.settle(1000);
		host.step("type:original_pwd_et=keep1234");
		host.step("tap:next_step_btn");
		host.settle(1500);
		host.step("type:new_phone_et=13700000036");
		host.step("tap:new_sendcode_btn");
		host.settle(1000);
		host.step("type:new_code_et=@sms:13700000036");
		host.step("tap:bind_btn");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUserEditor);
		assertTrue(host.print("changed").contains("#user_editor_the_phone_text \"137****0036\""));

		host.step("tap:user_editor_change_password_layout_2");
		assertTrue(host.top() instanceof ActivityChangePassword);
		host.step("type:current_password=wrong999");
		host.step("type:new_password=keep5678");
		host.step("type:confirm_password=keep5678");
		host.step("tap:submit");
		host.settle(1500);
		assertTrue(host.print("wrong password").contains("#textview_error \"密码错误\""));
		host.step("type:current_password=keep1234");
		host.step("type:new_password=keep5678");
		host.step("type:confirm_password=keep5678");
		host.step("tap:submit");
		host.settle(1500);
		// the password changed: signed out, the main screen asks to log in again; the new password does
		assertTrue(host.top() instanceof ActivityUserLogin);
		assertFalse(UserManager.getInstance().isLoginValid());
		host.step("type:editTextUserName=keeper@example.com");
		host.step("type:editTextPassword=keep5678");
		host.step("tap:btnLogin");
		host.settle(1500);
		assertEquals(10004, UserManager.getInstance().getUser().getUserId());
	}

	@Test
	public void changePhoneToOneInUseShowsWhy() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		openEditor(host);
		host.step("tap:user_editor_edit_phone_layout");
		assertTrue(host.top() instanceof ActivityChangeBindPhone);
		host.settle(1000);
		host.step("type:original_pwd_et=test1234");
		host.step("tap:next_step_btn");
		host.settle(1500);
		host.step("type:new_phone_et=13800000003");
		host.step("type:new_code_et=1234");
		host.step("tap:bind_btn");
		host.settle(1500);
		// the new number belongs to another account: the second step says so
		assertTrue(host.print("in use").contains("#err_tips_2 \"手机号已存在\""));
	}

	@Test
	public void deleteAccountWithSmsCode() throws Exception {
		AppHost host = AccountSteps.openLogin();
		host.step("tap:tv_switch_mode");
		host.step("type:editTextUserName=13700000046");
		host.step("tap:btn_send_vercode");
		host.settle(1000);
		host.step("type:et_verify_code=@sms:13700000046");
		host.step("tap:btnLogin");
		host.settle(1500);
		host.step("tap:button1");
		host.settle(1500);
		openEditor(host);
		for (int i = 0; i < 4 && !host.print("editor").contains("#user_editor_delete_account_layout"); i++) host.step("scroll:@修改密码");
		host.step("tap:user_editor_delete_account_layout");
		assertTrue(host.top() instanceof ActivityDeleteAccount);
		host.settle(6500);
		host.step("tap:delete_account_btn");
		host.settle(1000);
		host.step("type:code_edit=@sms:13700000046");
		host.step("tap:submit_btn");
		host.settle(1500);
		assertTrue(host.print("deleted").contains("\"账号已注销\""));
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityMain);
		assertFalse(UserManager.getInstance().isLoginValid());
	}
}
