package cn.elvetro.manga.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.elvetro.manga.logic.UserInfo2;
import cn.elvetro.manga.logic.UserListResult;

/** Lists that are filled again keep their extras right: dividers between entries, one end footer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListRefillTest {

	@Test
	public void refilledDropdownHasNoDividerAboveItsFirstEntry() {
		ViewDropdownList sorts = new ViewDropdownList(RuntimeEnvironment.getApplication());
		sorts.initPopView();
		sorts.addItem(1, "人气");
		sorts.addItem(2, "更新");
		sorts.clearItems();
		sorts.addItem(3, "评分");
		assertEquals(1, ((ViewGroup) sorts.getPopView().getChildAt(0)).getChildCount());
	}

	@Test
	public void followersEndFooterComesAndGoesWithTheLastPage() {
		ViewFollowersList followers = new ViewFollowersList(RuntimeEnvironment.getApplication(), null);
		int footers = followers.getListView().getFooterViewsCount();
		followers.parseResponse(page(false));
		assertEquals(footers + 1, followers.getListView().getFooterViewsCount());
		// reloaded from the start: more pages follow, then the last again
		followers.parseResponse(page(true));
		assertEquals(footers, followers.getListView().getFooterViewsCount());
		followers.parseResponse(page(false));
		assertEquals(footers + 1, followers.getListView().getFooterViewsCount());
	}

	private static UserListResult page(boolean hasNext) {
		UserListResult page = new UserListResult();
		UserInfo2 user = new UserInfo2();
		user.uid = 10003;
		user.nickname = "夜猫子";
		page.users = new UserInfo2[] {user};
		page.hasNext = hasNext;
		return page;
	}
}
