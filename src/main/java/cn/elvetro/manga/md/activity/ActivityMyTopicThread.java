/*
 * Shows the user's own topics and replies as two pages, FragmentMyTopic first and FragmentMyReply
 * second, under two text tabs and an underline indicator. onCreate finds the views, builds the
 * pager, binds the indicator to it, listens for page changes, opens the page named by the
 * key_message extra, starts an account refresh and clears both unread counts. initViews must run
 * before initPager and restorePosition, because they use tabIndicator and firstTab. selectFirstTab
 * and selectSecondTab paint the active tab white and the other in the normal tab color.
 */
package cn.elvetro.manga.md.activity;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.common.widget.UnderlinePageIndicator;
import cn.elvetro.manga.md.fragment.FragmentMyReply;
import cn.elvetro.manga.md.fragment.FragmentMyTopic;
import cn.elvetro.manga.md.message.UnreadMessages;
import cn.elvetro.manga.service.AccountService;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyTopicThread extends BukaTranslucentFragmentActivity {
    private Toolbar toolbar;
	TextView titleView;
	ViewPager viewPager;
	LinearLayout tabContainer;
	private Button firstTabButton;
	private Button secondTabButton;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Pages in pager order: index 0 holds the topics and index 1 the replies.
	 */
	List fragments;
    View.OnClickListener onOptionClickListener = new TabClickListener(this);
    private TextView firstTab;
    private TextView secondTab;
    private UnderlinePageIndicator tabIndicator;

	private void loadTopicData(){
	    // Starts an AccountService and asks it to refresh; no reference to it is kept here.
	    final AccountService accountService = new AccountService(this);
	    accountService.start();
	    accountService.refresh();
	}
	
	private void restorePosition(){
        // The key_message extra picks the starting page, defaulting to 0, the topics.
        final int position = getIntent().getIntExtra("key_message", 0);
        firstTab.measure(0, 0);
		viewPager.setCurrentItem(position);
	}
	
	private void setupPageListener(){
		tabIndicator.setOnPageChangeListener(new TabPageChangeListener(this));
	}
	
	final void selectFirstTab(){
		firstTab.setTextColor(getResources().getColor(R.color.white));
        secondTab.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
	}
	
	final void selectSecondTab(){
	    secondTab.setTextColor(getResources().getColor(R.color.white));
        firstTab.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
	}
	
	private void initPager(){
		viewPager = (ViewPager) findViewById(R.id.tab_pager);
		tabContainer = (LinearLayout) findViewById(R.id.tabContainer);
		firstTabButton = (Button) findViewById(R.id.tab_first_button);
		secondTabButton = (Button) findViewById(R.id.tab_second_button);
		pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
		fragments = new ArrayList();
		FragmentMyTopic topicListFragment = new FragmentMyTopic(); 
		FragmentMyReply myFavoriteThreadFragment = new FragmentMyReply();
		// Adding order fixes page order, which must match the first and second tabs.
		fragments.add(topicListFragment);
		fragments.add(myFavoriteThreadFragment);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
	}

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        firstTab = (TextView) findViewById(R.id.tab_first);
        secondTab = (TextView) findViewById(R.id.tab_second);
        tabIndicator = (UnderlinePageIndicator) findViewById(R.id.tab_indicator);
        titleView = (TextView) findViewById(R.id.title);

        // Toolbar navigation goes to TopicThreadBackClickListener; both tabs share
        // onOptionClickListener.
        toolbar.setNavigationOnClickListener(new TopicThreadBackClickListener(this));

        firstTab.setOnClickListener(onOptionClickListener);
        secondTab.setOnClickListener(onOptionClickListener);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic_thread);
        initViews();

		initPager();
		setupPageListener();
		restorePosition();
		loadTopicData();
		
		// Opening this screen sets both the topic and the thread unread counts to 0.
		UnreadMessages.getInstance().setTopicCount(this, 0);
		UnreadMessages.getInstance().setThreadCount(this, 0);
	}
}
