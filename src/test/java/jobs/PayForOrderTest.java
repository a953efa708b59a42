package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityPayForOrder;
import host.AppHost;

/** J30: paying a VIP order: each channel refuses (no WeChat, no QQ, a short balance) and the order stays open. */
@RunWith(host.ServerRunner.class)
public class PayForOrderTest {

	@Test
	public void everyChannelLeavesTheOrderUnpaid() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("tap:menu");
		host.step("tap:mdd_vip");
		host.settle(1500);
		host.step("tap:purchase_button");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityPayForOrder);
		String pay = host.print("pay");
		assertTrue(pay.contains("余额不足") && pay.contains("微信支付") && pay.contains("QQ钱包") && pay.contains("¥15"));

		host.step("tap:layout_pay_way_unionpay");
		host.step("tap:button_pay_start");
		assertTrue(host.print("wechat").contains("[toast] 未安装微信，无法支付"));
		host.step("tap:layout_pay_way_paypal");
		host.step("tap:button_pay_start");
		assertTrue(host.print("qq").contains("[toast] QQ版本过低，无法支付"));
		// the card way is charged from the balance on the server, which is short
		host.step("tap:layout_pay_way_alipay");
		host.step("tap:button_pay_start");
		host.settle(1500);
		assertTrue(host.print("card").contains("[toast] 余额不足"));
		assertTrue(host.top() instanceof ActivityPayForOrder);
		assertTrue(!host.top().isFinishing());
	}
}
