package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMonthlyTicket;
import cn.elvetro.manga.download.activity.ActivityUsedMonthlyTicket;
import cn.elvetro.manga.download.activity.ActivityUserCoupons;
import host.AppHost;

/** J33: monthly tickets, their used history and the coupon list, from the wallet, for a user who has none. */
@RunWith(host.ServerRunner.class)
public class CouponsTest {

	@Test
	public void ticketsAndCouponsListTheUsersOwn() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("tap:menu");
		host.step("tap:mdd_buka_wallet");
		host.settle(1500);
		host.step("tap:wallet_mgr");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityMonthlyTicket);
		assertTrue(host.print("tickets").contains("还没有月票"));
		host.step("tap:usage_record");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUsedMonthlyTicket);
		host.step("back");
		host.step("back");

		host.step("tap:manga_coupon_mgr");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUserCoupons);
		String coupons = host.print("coupons");
		assertTrue(coupons.contains("漫画券") && coupons.contains("暂无可用的优惠券"));
	}
}
