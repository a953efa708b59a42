package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityTagMangaList;
import cn.elvetro.manga.ui.ActivityBukaReader;
import cn.elvetro.manga.ui.ActivityMangaComment;
import host.AppHost;

/** A comic's detail page: its header, favourite, rating, a tag, its share and comment entries, its chapters from the server and the footer's caption. */
@RunWith(host.ServerRunner.class)
public class MangaDetailTest {

	@Test
	public void headerFavouriteTagAndChapters() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:101,ref=int:0");
		host.settle(4000);
		String detail = host.print("detail");
		assertTrue(host.top() instanceof ActivityMangaDetail);
		assertTrue(detail.contains("#detailAuthorNameTv \"林秋\""));
		assertTrue(detail.contains("#title \"星海旅人\""));
		assertTrue(detail.contains("#detailFavTv \"收藏\""));
		assertTrue(detail.contains("#detailPopularTv \"人气 1200\""));

		host.step("tap:detailFavTv");
		assertTrue(host.print("favourite").contains("#detailFavTv \"已收藏\""));

		// five stars from the header's rating: the rating screen counts them with the comic's votes 5, 4, 5
		host.step("touch:detailRatingBar@50,50");
		host.step("touch:ratingBar_my_score@90,50");
		host.step("tap:tv_confirm");
		host.settle(1000);
		host.step("open:cn.elvetro.manga.ui.ActivityRate,key_mid=int:101");
		host.settle(2000);
		String rate = host.print("rate");
		assertTrue(rate, rate.contains("#tv_score \"评分 4.8\"") && rate.contains("#tv_count \"4人评分\""));
		host.step("back");

		// the comic's first tag lists the comics with that tag
		host.step("tap:text#0");
		host.settle(3000);
		String tagged = host.print("tag");
		assertTrue(host.top() instanceof ActivityTagMangaList);
		assertTrue(tagged.contains("#title \"冒险\""));
		assertTrue(tagged.contains("#name \"星海旅人\""));
		assertFalse(tagged.contains("猫咪咖啡馆"));
		host.step("back");

		// the bottom bar's share entry opens the share dialog, its comment entry the comic's comments
		host.step("tap:@分享");
		assertTrue(host.print("share").contains("#tv_title \"分享\""));
		host.step("back");
		host.step("tap:@评论");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityMangaComment);
		host.step("back");

		// the chapters follow the header: scroll down to them
		int screens = 0;
		for (; screens < 20 && !host.print("scrolled").contains("#btnText"); screens++) host.step("scroll:manga_chapter_grid_view");
		String chapters = host.print("chapters");
		assertTrue(chapters.contains("#btnText \"第1话 启程\""));
		assertTrue(chapters.contains("#btnText \"第3话 故乡的信号\""));
		// below them, the footer's caption
		for (; screens < 20 && !host.print("scrolled").contains("#dfv_tv_title"); screens++) host.step("scroll:manga_chapter_grid_view");
		assertTrue(host.print("footer").contains("#dfv_tv_title \"看过本作的人还看了\""));
		// a card there opens its comic
		host.step("scroll:manga_chapter_grid_view");
		screens++;
		host.step("tap:@猫咪咖啡馆");
		host.settle(2000);
		assertTrue(host.print("card").contains("#title \"猫咪咖啡馆\""));
		host.step("back");

		// 开始阅读 with nothing read yet opens chapter 1 (the server lists the newest first; reading starts from the end)
		for (int i = 0; i < screens; i++) host.step("scroll:manga_chapter_grid_view=up");
		host.step("tap:detailReadTv");
		host.settle(4000);
		assertTrue(host.top() instanceof ActivityBukaReader);
		assertTrue(host.print("read").contains("#text_page \"第1话 启程 1/3\""));
		// the reader's 分享 opens the share grid: save, then the share targets
		host.step("tap:img_btn_menu");
		host.step("tap:@分享");
		String grid = host.print("share grid");
		assertTrue(grid, grid.contains("TextView \"保存\"") && grid.contains("TextView \"微博\"") && grid.contains("TextView \"QQ\""));

		// the contributors page of a comic the server does not know: its error reply, with no list, shows the error box
		host.step("open:cn.elvetro.manga.ui.ActivityDeliverDetail,key_manga_id=int:999");
		host.settle(3000);
		String missing = host.print("missing contributors");
		assertTrue(missing, missing.contains("#status_error_view"));
	}
}
