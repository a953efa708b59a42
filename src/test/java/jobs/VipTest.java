package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityPayForOrder;
import cn.elvetro.manga.download.activity.ActivityVip;
import host.AppHost;

/** VIP plans from the drawer; an unpaid order leaves the user without VIP, a paid one shows the renewal. */
@RunWith(host.ServerRunner.class)
public class VipTest {

	@Test
	public void vipStaysOffUntilTheOrderIsPaid() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("tap:menu");
		host.step("tap:mdd_vip");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityVip);
		String plans = host.print("vip");
		assertTrue(plans.contains("开通会员") && plans.contains("31天") && plans.contains("92天"));

		host.step("tap:purchase_button");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityPayForOrder);
		host.step("back");
		assertTrue(host.print("leave").contains("确定要放弃支付吗？"));
		host.step("tap:button1");
		assertTrue(host.top() instanceof ActivityVip);
		assertTrue(host.print("unpaid").contains("开通会员"));

		// a new order, paid while its pay screen is open; leaving then cancels nothing
		host.step("tap:purchase_button");
		host.settle(1500);
		int orderId = host.top().getIntent().getIntExtra("order_id", 0);
		assertTrue(orderId > 0);
		// the stand-in runs outside Robolectric's class loader: its own StubServer class is called
		ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("markPaid", int.class).invoke(null, orderId);
		host.step("back");
		host.step("tap:button1");
		host.settle(1000);
		host.step("back");
		host.step("tap:menu");
		host.step("tap:mdd_vip");
		host.settle(1500);
		String paid = host.print("paid");
		assertTrue(paid.contains("续费会员") && paid.contains("会员有效期至"));
	}
}
