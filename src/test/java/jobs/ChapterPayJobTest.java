package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityBukaRecharge;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityPayForOrder;
import cn.elvetro.manga.ui.ActivityBukaReader;
import host.AppHost;

/** A paid chapter asks a guest to log in, shows its price, sends a short balance to recharge, and opens only once its order is paid. */
@RunWith(host.ServerRunner.class)
public class ChapterPayJobTest {

	@Test
	public void paidChapterOpensOnlyOnceBought() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:102");
		host.settle(3000);
		// a guest taps chapter 2 (priced 300 fen in the server's data)
		openChapter2(host);
		String guest = host.print("guest");
		assertTrue(guest, host.top() instanceof ActivityMangaDetail && guest.contains("#manga_name \"猫咪咖啡馆\"") && guest.contains("#login \"登录\""));
		// the panel's login: once logged in it loads the chapter's price
		host.step("tap:login");
		host.step("type:editTextUserName=13800000001");
		host.step("type:editTextPassword=test1234");
		host.step("tap:btnLogin");
		host.settle(1500);
		host.step("tap:button1");
		host.settle(3000);
		String panel = host.print("logged in");
		assertTrue(panel, panel.contains("#chapter_name \"购买第2话 新来的橘猫\"") && panel.contains("#balance \"3币\""));
		// buying with a balance of 0 sends the user to recharge, and the chapter stays locked
		host.step("tap:points");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityBukaRecharge && host.print("recharge").contains("#balance \"0\""));
		host.step("back");
		host.settle(2000);
		openChapter2(host);
		assertTrue(host.print("again").contains("#chapter_name \"购买第2话 新来的橘猫\""));
		host.step("back");
		// the job's order screen, with the extras it reads, places an order that stays unpaid
		host.step("open:cn.elvetro.manga.download.activity.ActivityPlaceChapterOrder,mid=int:102,cid=int:2,manga_name=猫咪咖啡馆");
		host.settle(3000);
		host.step("tap:place_order");
		host.settle(3000);
		assertTrue(host.top() instanceof ActivityPayForOrder && host.print("order").contains("余额不足，余额0"));
		int orderId = host.top().getIntent().getIntExtra("order_id", 0);
		// only the test's own call pays it
		ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("markPaid", int.class).invoke(null, orderId);
		host.step("back");
		host.step("tap:button1");
		host.settle(1000);
		host.step("back");
		// the panel finds the chapter bought and opens it
		openChapter2(host);
		host.settle(3000);
		assertTrue(host.top() instanceof ActivityBukaReader && host.print("read").contains("第2话 新来的橘猫 1/3"));
	}

	/** Scrolls the detail page to its chapters and taps chapter 2. */
	private static void openChapter2(AppHost host) throws Exception {
		for (int i = 0; i < 20 && !host.print("scrolled").contains("#btnText"); i++) host.step("scroll:manga_chapter_grid_view");
		host.step("tap:btnText#1");
		host.settle(3000);
	}
}
