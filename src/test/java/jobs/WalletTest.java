package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityBukaConversionCode;
import cn.elvetro.manga.download.activity.ActivityBukaRecharge;
import cn.elvetro.manga.download.activity.ActivityBukaWallet;
import host.AppHost;

/** The wallet from the drawer: balance, the recharge packages, and a redeem code (typed, or copied before the app opens) refused. */
@RunWith(host.ServerRunner.class)
public class WalletTest {

	@Test
	public void walletShowsBalanceAndPackagesAndRefusesAnUnknownCode() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("tap:menu");
		host.step("tap:mdd_buka_wallet");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityBukaWallet);
		assertTrue(host.print("wallet").contains("余额：0"));

		host.step("tap:btn_recharge");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityBukaRecharge);
		String recharge = host.print("recharge");
		assertTrue(recharge.contains("#buka_currency \"6币\"") && recharge.contains("6.00元") && recharge.contains("68币"));
		// the pay screen names the package as the list does
		host.step("tap:recharge");
		host.settle(1500);
		assertTrue(host.print("pay").contains("#txt_pay_order_name \"6币\""));
		// a made-up prepaid card is refused, though a recharge places no order
		for (String step : "tap:layout_pay_way_alipay;tap:button_pay_start;type:edit_card_number=8800123456;type:edit_card_pin=654321;tap:button1".split(";")) host.step(step);
		host.settle(1500);
		assertTrue(host.print("card").contains("[toast] 卡密错误"));

		host.step("back");
		host.step("tap:button1");
		host.step("back");
		host.step("tap:conversion_mgr");
		assertTrue(host.top() instanceof ActivityBukaConversionCode);
		host.step("type:code=ABCD1234");
		host.step("tap:ok");
		host.settle(1500);
		assertTrue(host.print("redeem").contains("兑换码无效"));

		// a code copied in another app: the main screen offers it when the app opens again, and redeems it
		host.step("clipboard:活动兑换码：WXYZ9876");
		host.step("restart");
		host.settle(5000);
		assertTrue(host.print("copied code").contains("#message \"检测到兑换码：WXYZ9876\""));
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityBukaConversionCode);
		assertTrue(host.print("redeem copied").contains("兑换码无效"));
	}
}
