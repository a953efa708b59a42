package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.download.activity.ActivityOrderTicket;
import cn.elvetro.manga.download.activity.ActivitySubmitOrder;
import cn.elvetro.manga.ui.ActivityGoodsList;
import cn.elvetro.manga.ui.R;
import host.AppHost;

/** J34: the goods list, a comic show's detail page with its poster, its ticket order form with the coupon, and the order form of a goods item (its count starts at 1). */
@RunWith(host.ServerRunner.class)
public class ShopTest {

	@Test
	public void goodsListOpensTheComicShow() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.ui.ActivityGoodsList");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityGoodsList);
		String list = host.print("goods");
		assertTrue(list.contains("漫展") && list.contains("周边") && list.contains("冬季漫展门票"));

		// a person taps the first row of the list (the host taps views by id only)
		ListView rows = host.top().findViewById(R.id.listView);
		shadowOf(rows).performItemClick(0);
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityComicShow);
		String show = host.print("show");
		assertTrue(show.contains("冬季漫展门票") && show.contains("两天的漫画嘉年华。") && !show.contains("已购买"));
		// the poster is the show's picture, loaded
		ImageView poster = host.top().findViewById(R.id.ivPoster);
		assertTrue(poster.getDrawable() instanceof BitmapDrawable);

		// 3 tickets at ¥50 with the 25% coupon: the saving and the total are taken from ¥150
		host.step("tap:btnBuy");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityOrderTicket);
		host.step("tap:add");
		host.step("tap:add");
		String order = host.print("3 tickets");
		assertTrue(order, order.contains("#num \"3\"") && order.contains("#coupon_minus_price \"-¥37.5\"") && order.contains("#total_price \"¥112.5\""));
	}

	@Test
	public void goodsOrderWithNoStyleChosenStaysOnTheForm() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.ui.ActivityGoodsList");
		host.settle(2000);
		host.step("tap:tab_name#1");
		host.settle(2000);
		host.step("tap:left_item");
		host.settle(2000);
		host.step("tap:btnBuyChapter");
		host.settle(2000);
		// the order form: the goods' one style can't be chosen, so none is checked
		String form = host.print("order form");
		assertTrue(host.top() instanceof ActivitySubmitOrder);
		assertTrue(form, form.contains("#tv_goods_num \"1\"") && form.contains("#frg_style"));

		host.step("type:et_name=张三");
		host.step("type:et_tel=13800000001");
		host.step("type:et_address=会展路1号");
		host.step("tap:bt_buy");
		host.settle(1000);
		assertTrue(ShadowToast.showedToast("请选择规格"));
		assertTrue(host.top() instanceof ActivitySubmitOrder);
		assertFalse(host.top().isFinishing());
	}
}
