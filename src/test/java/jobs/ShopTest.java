package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.download.activity.ActivityOrderTicket;
import cn.elvetro.manga.download.activity.ActivityPayForOrder;
import cn.elvetro.manga.download.activity.ActivityPhysicalGoods;
import cn.elvetro.manga.download.activity.ActivityPickAreaSeat;
import cn.elvetro.manga.download.activity.ActivityPickPlaceArea;
import cn.elvetro.manga.download.activity.ActivitySubmitOrder;
import cn.elvetro.manga.download.activity.ActivityUserComicShowTicketList;
import cn.elvetro.manga.ui.ActivityGoodsList;
import cn.elvetro.manga.ui.R;
import host.AppHost;
import stubserver.StubServer;

/**
 * The shop from the home feed; a ticket without seats is ordered (unpaid) with a coupon and
 * its number kept within its style's limit,
 * a show with a venue sends the buyer to pick an area and a seat before its order; a paid ticket is
 * in my tickets; goods are ordered with their style, and a form with no style to choose stays.
 */
@RunWith(host.ServerRunner.class)
public class ShopTest {

	@Test
	public void ticketOrdersFromTheGoodsList() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		// the home feed's second way in
		host.step("tap:book_badge_view#1");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityGoodsList);
		String list = host.print("goods");
		assertTrue(list.contains("漫展") && list.contains("周边") && list.contains("冬季漫展门票"));

		// the second row: a signing with no seats
		open(host, "剑与少年 签售会");
		assertTrue(host.print("signing").contains("剑与少年 签售会"));
		host.step("tap:btnBuy");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityOrderTicket);
		// 4 tickets, then the style that allows 2: the number comes down to 2; back on the first style, a third
		for (String step : "tap:add;tap:add;tap:add;tap:@签名合影票".split(";")) host.step(step);
		assertTrue(host.print("style of 2").contains("#num \"2\""));
		host.step("tap:@剑与少年 签售会#1");
		// 3 tickets at ¥20 with the 25% coupon: the saving and the total are taken from ¥60
		host.step("tap:add");
		String order = host.print("3 tickets");
		assertTrue(order, order.contains("#num \"3\"") && order.contains("#coupon_minus_price \"-¥15") && order.contains("#total_price \"¥45"));
		host.step("tap:ok");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityPayForOrder);
		assertTrue(host.print("signing order").contains("¥45"));
		// the person pays it (here the test marks it paid), then leaves the pay screen
		StubServer.markPaid(host.top().getIntent().getIntExtra("order_id", 0));
		host.step("back");
		host.step("tap:button1");
		host.step("back");
		host.step("back");

		// the first row, a show with a venue
		open(host, "冬季漫展门票");
		String show = host.print("show");
		assertTrue(show.contains("冬季漫展门票") && show.contains("两天的漫画嘉年华。") && !show.contains("已购买"));
		// the poster is the show's picture, loaded
		ImageView poster = host.top().findViewById(R.id.ivPoster);
		assertTrue(poster.getDrawable() instanceof BitmapDrawable);
		host.step("tap:btnBuy");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityPickPlaceArea);
		// the area A区, then the first seat of its first row
		host.step("tap:@A区");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityPickAreaSeat);
		// the seat view (360 x 671 dp) centres 2 rows of 4 seats of 75 dp: the first seat's middle is at 18%, 44%
		host.step("touch:pick_seat@18,44");
		host.step("tap:seat_ok");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityPayForOrder);
		assertTrue(host.print("seat order").contains("¥50"));

		// the paid signing's ticket is among mine
		host.step("open:cn.elvetro.manga.download.activity.ActivityUserComicShowTicketList");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityUserComicShowTicketList);
		assertTrue(host.print("tickets").contains("剑与少年 签售会"));
	}

	@Test
	public void goodsOrders() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.ui.ActivityGoodsList");
		host.settle(2000);
		host.step("tap:tab_name#1");
		host.settle(2000);
		assertTrue(host.print("goods grid").contains("#price \"¥88.00\""));
		// the art book: its one style is checked on the order form, and the order is placed (unpaid)
		host.step("tap:@星海旅人 画集");
		host.settle(2000);
		host.step("tap:btnBuyChapter");
		host.settle(2000);
		String form = host.print("order form");
		assertTrue(host.top() instanceof ActivitySubmitOrder);
		assertTrue(form, form.contains("#tv_goods_num \"1\"") && form.contains("RadioButton \"星海旅人 画集\""));
		fill(host);
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityPayForOrder);
		assertTrue(host.print("goods order").contains("¥88"));
		host.step("back");
		host.step("tap:button1");
		host.step("back");

		host.step("back");
		// a badge whose one style is still in pre-sale: none can be chosen, so the form stays
		host.step("tap:@夜行侦探 限定徽章");
		host.settle(2000);
		host.step("tap:btnBuyChapter");
		host.settle(2000);
		form = host.print("pre-sale form");
		assertTrue(host.top() instanceof ActivitySubmitOrder);
		assertTrue(form, form.contains("（预售）\""));
		fill(host);
		host.settle(1000);
		assertTrue(host.print("toast").contains("[toast] 请选择规格"));
		assertTrue(host.top() instanceof ActivitySubmitOrder);
		assertFalse(host.top().isFinishing());
	}

	@Test
	public void goodsPageThatFailedToLoadTakesATapOnItsDescription() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		// goods no longer in the shop: the page shows the retry box, and its empty description stays tappable
		host.step("open:cn.elvetro.manga.download.activity.ActivityPhysicalGoods,key_clsid=int:4,key_gid=int:499");
		host.settle(2000);
		assertTrue(host.print("goods gone").contains("\"加载失败，点击重试\""));
		host.step("tap:textDescription");
		assertTrue(host.top() instanceof ActivityPhysicalGoods);
	}

	private static void fill(AppHost host) throws Exception {
		host.step("type:et_name=张三");
		host.step("type:et_tel=13800000001");
		host.step("type:et_address=会展路1号");
		host.step("tap:bt_buy");
	}

	private static void open(AppHost host, String row) throws Exception {
		host.step("tap:@" + row);
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityComicShow);
	}
}
