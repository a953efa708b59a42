package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityUserComicShowTicketList;
import cn.elvetro.manga.ui.ActivityUserOrder;
import host.AppHost;

/** Orders left unpaid show in my orders (去支付) and a row opens what it was for, one given up on the pay screen is cancelled and not listed; my event tickets list is empty. */
@RunWith(host.ServerRunner.class)
public class UserOrdersTest {

	@Test
	public void ordersListTheUnpaidOrder() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("tap:menu");
		host.step("tap:mdd_vip");
		host.settle(1500);
		host.step("tap:purchase_button");
		host.settle(1500);
		// the person stays on the pay screen, then leaves the app: the order is still to be paid
		host.step("back");
		host.step("tap:button2");
		// and the order screen of a paid chapter of 猫咪咖啡馆 places an order left unpaid too
		host.step("open:cn.elvetro.manga.download.activity.ActivityPlaceChapterOrder,mid=int:102,cid=int:2,manga_name=猫咪咖啡馆");
		host.settle(3000);
		host.step("tap:place_order");
		host.settle(1500);
		host.step("restart");
		host.settle(5000);
		// a second order, given up from the pay screen's leave prompt: cancelled
		host.step("tap:menu");
		host.step("tap:mdd_vip");
		host.settle(1500);
		host.step("tap:purchase_button");
		host.settle(1500);
		host.step("back");
		host.step("tap:button1");
		host.settle(1000);
		host.step("back");

		host.step("tap:menu");
		host.step("tap:mdd_order");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUserOrder);
		String orders = host.print("orders");
		assertTrue(orders.contains("包月会员") && orders.contains("去支付") && orders.contains("15.00元"));
		// the cancelled one is not listed (the list has no label for it, and would call it shipped)
		assertEquals(2, orders.split("去支付", -1).length - 1);
		assertFalse(orders.contains("已发货"));
		// a row opens what it was for: the chapters' comic; a VIP plan's opens nothing
		host.step("tap:@章节购买");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityMangaDetail && host.print("chapters' comic").contains("#title \"猫咪咖啡馆\""));
		host.step("back");
		host.step("tap:@包月会员");
		assertTrue(host.top() instanceof ActivityUserOrder);
		host.step("back");
		host.step("tap:menu");
		host.step("tap:mdd_coupon");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUserComicShowTicketList);
		assertTrue(host.print("tickets").contains("还没有票券"));
	}
}
