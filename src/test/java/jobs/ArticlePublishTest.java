package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityAddArticleTag;
import cn.elvetro.manga.download.activity.ActivityEditArticle;
import cn.elvetro.manga.download.activity.ActivityEditArticleRecom;
import host.AppHost;

/** Write an article from the discovery page's add button, tag it and publish it. */
@RunWith(host.ServerRunner.class)
public class ArticlePublishTest {

	@Test
	public void writeTagAndPublish() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityArticleCenter");
		host.settle(2000);
		host.step("tap:fab");
		host.step("type:editTextUserName=13800000001");
		host.step("type:editTextPassword=test1234");
		host.step("tap:btnLogin");
		host.settle(2000);
		host.step("tap:button1");
		host.settle(1500);

		host.step("tap:fab");
		host.step("tap:edit_fragment_edit_view");
		host.step("tap:btnOk");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityEditArticle);
		assertTrue(host.print("editor").contains("#tv_tag \"杂谈\""));
		host.step("type:chapterTitle=星海旅人的配乐");
		host.step("type:chapterContent=推荐大家边听边看星海旅人");
		// a class is chosen by tapping its cell
		host.step("tap:@杂谈");
		host.step("tap:chapterSend");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityAddArticleTag);

		host.step("type:tagInput=配乐");
		host.step("tap:add");
		host.step("tap:confirm");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityEditArticleRecom);
		// the comic the text names is recommended; another is added by hand from a search
		assertTrue(host.print("recom").contains("#title_view \"星海旅人\""));
		host.step("tap:cover#1");
		host.settle(1000);
		host.step("type:search_input=夜行");
		host.step("tap:search_button");
		host.settle(2000);
		host.step("tap:rl_item_layout");
		host.step("tap:layout_next_btn");
		host.settle(1000);
		assertTrue(host.print("added").contains("#title_view \"夜行侦探\""));
		host.step("tap:requst_article_recom");
		host.step("tap:oituku");
		// ServiceMain publishes it in the background
		host.settle(4000);

		host.step("open:cn.elvetro.manga.download.activity.ActivityTagList,tag=配乐");
		host.settle(3000);
		assertTrue(host.print("tag").contains("#title \"星海旅人的配乐\""));
		// the article carries the chosen class beside its tag
		host.step("tap:@星海旅人的配乐");
		host.settle(3000);
		assertTrue(host.print("article").contains("TextView \"杂谈\""));
		// below the text it lists the comic added by hand, which opens
		host.step("scroll:recycler_view");
		host.step("scroll:recycler_view");
		host.step("tap:@夜行侦探");
		host.settle(2000);
		assertTrue(host.print("comic").contains("#title \"夜行侦探\""));
	}
}
