package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityPayForOrder;
import host.AppHost;

/** Paying a VIP order: each channel refuses (no WeChat, no QQ, a made-up card), 取消 stays with the order open. */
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
		// staying on the pay screen (取消) leaves the order payable: the card way below still reaches it
		host.step("back");
		host.step("tap:button2");
		assertTrue(host.top() instanceof ActivityPayForOrder);
		// the card way asks for the card's number and PIN, refuses an empty field; the stand-in knows no card
		host.step("tap:layout_pay_way_alipay");
		host.step("tap:button_pay_start");
		String card = host.print("card");
		assertTrue(card.contains("#alertTitle \"卡密支付\"") && card.contains("#edit_card_number") && card.contains("#edit_card_pin"));
		host.step("tap:button1");
		assertTrue(host.print("toast").contains("[toast] 请输入卡号"));
		host.step("type:edit_card_number=8800123456");
		host.step("tap:button1");
		assertTrue(host.print("toast").contains("[toast] 请输入卡密"));
		host.step("type:edit_card_pin=123456");
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.print("card").contains("[toast] 卡密错误"));
		assertTrue(host.top() instanceof ActivityPayForOrder);
		assertTrue(!host.top().isFinishing());
	}
}
