package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityRegistSuccess;
import cn.elvetro.manga.download.activity.ActivityUserRegister;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.ActivityEmailActivation;
import host.AppHost;

/** Register from the login screen, by e-mail (activated through the mailed link) or by phone and SMS code. */
@RunWith(host.ServerRunner.class)
public class UserRegisterTest {

	@Test
	public void byEmailWithActivation() throws Exception {
		AppHost host = AccountSteps.openLogin();
		host.step("tap:btnRegister");
		host.step("tap:tv_change_type");
		assertTrue(host.print("email").contains("#title \"邮箱注册\""));
		host.step("type:et_username=newreader@example.com");
		host.step("type:et_password=secret12");
		host.step("type:et_password_confirm=secret12");
		host.step("tap:bt_regist");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityEmailActivation);
		assertTrue(host.print("activation").contains("激活邮件已发送到 newreader@example.com"));

		host.step("tap:send");
		host.settle(1000);
		// the person opens the mailed link, then says done: the registration goes through and logs in
		host.step("browse:@mail:newreader@example.com");
		host.step("tap:done");
		host.settle(1500);
		String screen = host.print("registered");
		assertTrue(host.top() instanceof ActivityRegistSuccess);
		assertTrue(screen.contains("#tv_tips \"请前往邮箱激活账号\""));
		assertTrue(UserManager.getInstance().isLoginValid());
		assertEquals("newreader@example.com", UserManager.getInstance().getUser().getCoverUrl());
	}

	@Test
	public void byPhoneWithSmsCode() throws Exception {
		AppHost host = AccountSteps.openLogin();
		host.step("tap:btnRegister");
		assertTrue(host.top() instanceof ActivityUserRegister);
		host.step("type:et_username=13900000009");
		host.step("tap:bt_send_code");
		host.settle(1500);
		host.step("type:et_password=secret12");
		host.step("type:et_password_confirm=secret12");
		host.step("type:et_verify_code=@sms:13900000009");
		host.step("tap:bt_regist");
		host.settle(1500);
		String screen = host.print("registered");
		assertTrue(host.top() instanceof ActivityRegistSuccess);
		assertTrue(screen.contains("#tv_account_num \"13900000009\""));
		assertTrue(UserManager.getInstance().isLoginValid());
	}

	@Test
	public void takenPhoneOrWrongCodeRefused() throws Exception {
		AppHost host = AccountSteps.openLogin();
		host.step("tap:btnRegister");
		host.step("type:et_username=13800000001");
		host.step("type:et_password=secret12");
		host.step("type:et_password_confirm=secret12");
		host.step("type:et_verify_code=0000");
		host.step("tap:bt_regist");
		host.settle(1500);
		assertTrue(host.print("taken").contains("#tip_error \"该手机号已注册\""));
		host.step("type:et_username=13900000019");
		host.step("tap:bt_send_code");
		host.settle(1000);
		// a code other than the one sent
		host.step("type:et_verify_code=@sms:13900000019");
		String code = ((TextView) host.top().findViewById(cn.elvetro.manga.ui.R.id.et_verify_code)).getText().toString();
		host.step("type:et_verify_code=" + (code.equals("0000") ? "1111" : "0000"));
		host.step("tap:bt_regist");
		host.settle(1500);
		assertTrue(host.print("wrong code").contains("#tip_error \"验证码已失效\""));
		assertTrue(host.top() instanceof ActivityUserRegister);
	}
}
