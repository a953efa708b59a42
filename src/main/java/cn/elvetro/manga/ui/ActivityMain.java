/*
 * Hosts five tab pages in a TabHost and keeps a custom row of tab buttons in step with it. Buttons
 * are known by the view ids in tabIds and pages by the tags in tabTags at the same index, so
 * switchTab, goHome and the key handler move the highlight in currentTabId and switch the TabHost
 * together. navigate and dispatchKeyEvent turn action ids and the back and search keys into tab
 * switches, sub tab choices or other activities. onCreate builds the tabs, picks the start tab,
 * starts the startup task and the update check, and binds the background service, which onDestroy
 * shuts down and unbinds.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.LocalDatabase;
import cn.elvetro.manga.logic.StartupTask;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceCallback;
import cn.elvetro.manga.service.ServiceMain;

import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;

public class ActivityMain extends TabActivity implements MainNavigator {
    PopupController popupController = null;
    private ViewMessage messageView = null;
    private TabHost tabHost;
    /**
     * Null until it is assigned outside this class; onDestroy calls shutdown only when it is set.
     */
    DownloadService serviceBinder = null;
    /**
     * View id of the highlighted tab button, or 0 before one is chosen; switchTab skips
     * unhighlighting while it is 0, and the value is saved and restored with the instance state.
     */
    int currentTabId = 0;
    /**
     * Each tag belongs to the button id at the same index in tabIds, and to the page at that index
     * in onCreate's activity list, so all three must keep one order and length.
     */
    private String[] tabTags = {"home", "recommend","classify","search","more"};
    private final int[] tabIds = {R.id.tabFavorities, R.id.tabRecommend, R.id.tabCategories, R.id.tabSearch, R.id.tabMore};
    private TabHelper tabHelper = new TabHelper(this);
    private MainServiceConnection serviceConnection;
    ServiceCallback serviceListener = new ServiceEventHandler(this);

    /**
     * Runs StartupTask with tabHelper as its callback and hands it fromLanuch as the task
     * argument; onCreate passes true.
     */
    private void startStartupTask(boolean fromLanuch) {
        StartupTask task = new StartupTask(this);
        task.setCallback(tabHelper);
        task.execute(fromLanuch);
    }

    /**
     * Moves the highlight to tabId, then looks up tabId's index in tabIds to find the TabHost tag;
     * an id not in tabIds leaves the index at 0, which selects "home".
     */
    final void switchTab(int tabId)
    {
        if (currentTabId!=0) {
            setTabSelected(currentTabId, false, false);
        }

        currentTabId = tabId;
        setTabSelected(currentTabId, true, false);

        int newTabIndex = 0;
        for(int i=0; i<tabIds.length; i++) {
            if (tabId == tabIds[i]) {
                newTabIndex = i;
                break;
            }
        }

        tabHost.setCurrentTabByTag(tabTags[newTabIndex]);

        // The message container is hidden on the search and recommend pages and shown on every
        // other page.
        messageView.setContainerVisible(!tabTags[newTabIndex].equals("search")&&!tabTags[newTabIndex].equals("recommend"));
    }
    
    /**
     * Expects the tab layout's icon as child 0 and its label as child 1; the label turns white
     * when selected and gray otherwise.
     */
    final void setTabSelected(int tabId, boolean isSelected, boolean fromRes)
    {
    	LinearLayout tabLayout = (LinearLayout) findViewById(tabId);
        ImageView tabIcon = (ImageView) tabLayout.getChildAt(0);
        TextView tabText = (TextView) tabLayout.getChildAt(1);

        tabText.setTextColor(isSelected? Color.rgb(255, 255, 255): Color.rgb(160, 160, 160));

        // With fromRes only the background changes; otherwise the icon is swapped for the selected
        // or plain image of that tab. All callers here pass false.
        if (fromRes) {
            tabLayout.setBackgroundResource(isSelected? 2130837660: 0);
        } else {
            int tabIconRid = 0;
            switch (tabId) {
                case R.id.tabFavorities:
                    tabIconRid = isSelected? 2130837664: 2130837663;
                    break;
                case R.id.tabRecommend:
                    tabIconRid = isSelected? 2130837668: 2130837667;
                    break;
                case R.id.tabCategories:
                    tabIconRid = isSelected? 2130837662: 2130837661;
                    break;
                case R.id.tabSearch:
                    tabIconRid = isSelected? 2130837670: 2130837669;
                    break;
                case R.id.tabMore:
                    tabIconRid = isSelected? 2130837666: 2130837665;
                    break;
                default:
                    // An id outside the five tabs keeps its old icon, although the label colour
                    // has already changed.
                    return;
            }

            tabIcon.setImageResource(tabIconRid);
        }
    }

    final void showExitDialog()
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setIcon(2130837554);
        ad.setTitle(getResources().getString(2131296544));
        // Not cancelable, so the back key cannot close it; only the two buttons do.
        ad.setCancelable(false);
        ad.setPositiveButton(getResources().getString(2131296260), new ExitConfirmListener(this));
        ad.setNegativeButton(getResources().getString(2131296261), new ExitCancelListener(this));
        ad.show();
    }
    
    /**
     * Unlike switchTab, this always unhighlights currentTabId and leaves the message container's
     * visibility as it is.
     */
    public final void goHome()
    {
        tabHost.setCurrentTabByTag("home");

    	setTabSelected(currentTabId, false, false);
        currentTabId = tabIds[0];
    	setTabSelected(currentTabId, true, false);
    }

    /**
     * Action 1 leaves the current tab as it is and starts ActivityHistory.
     */
    @Override
    public final void navigate(int actionId, String msgExt) {
        // -1 means no sub tab and "" means no activity, so an action id outside 1 to 7 does
        // nothing.
        int tabIndex = -1;
        String activityName = "";

        // 2-5 pick a sub tab of the recommend or classify page, 1 and 6-7 open an activity
        switch (actionId) {
            case 1:
                activityName = ".ActivityHistory";
                tabIndex = -1;
                break;
            case 2:
                switchTab(tabIds[1]);
                tabIndex = 0;
                break;
            case 3:
                switchTab(tabIds[1]);
                tabIndex = 1;
                break;
            case 4:
                switchTab(tabIds[2]);
                tabIndex = 0;
                break;
            case 5:
                switchTab(tabIds[2]);
                tabIndex = 1;
                break;
            case 6:
                activityName = ".ActivityDetail";
                break;
            case 7:
                activityName = ".ActivitySetting";
                break;
        }

        // switchTab has already run for actions 2 to 5, so the current activity is the recommend
        // or classify page, which is cast to ActivitySubTab.
        if (tabIndex >= 0) {
            ((ActivitySubTab)getCurrentActivity()).setCurrentTab(tabIndex);
        } else if (!activityName.equals("")) {
            Intent curIntent = new Intent();
            // The class name is the package name joined directly to a name starting with a dot,
            // e.g. "cn.elvetro.manga" + ".ActivityDetail".
            String fullActivityName = String.format("%s%s", getPackageName(), activityName);
            curIntent.setClassName(getPackageName(), fullActivityName);
            // A name that resolves to no activity is skipped without starting anything.
            if (getPackageManager().resolveActivity(curIntent, 0)!=null) {
                // msgExt is compared with equals, so it must not be null; "" means no extra is
                // sent.
                if (!msgExt.equals("")) {
                    curIntent.putExtra("msg_Ext", msgExt);
                }
                startActivity(curIntent);
            }
        }
    }

    public final void refreshHome()
    {
    	// goHome comes first so that the current activity is the home page before it is cast to
    	// ActivityHome.
    	goHome();
    	ActivityHome activity = (ActivityHome)getCurrentActivity();
    	activity.refreshFavorites();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
            // Back is consumed by the first step that acts: an open popup, then the message view,
            // then the tab rules.
            if (popupController.tryDismiss()) {
                handled = true;
            } else if (messageView.dismissCurrent()) {
                handled = true;
            } else {
                if (tabHost.getCurrentTabTag().equals("home")) {
                    showExitDialog();
                } else {
                    // On the search page the key goes on to normal dispatch, so the search page
                    // can handle back itself.
                    if (tabHost.getCurrentTabTag().equals("search")) {
                        return super.dispatchKeyEvent(event);
                    }
                    // Back on any other non-home tab returns to home instead of leaving.
                    goHome();
                }

                handled = true;
            }
        } else if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_SEARCH) {
            // The search key always jumps to the search tab and is consumed, even when that tab is
            // already shown.
            popupController.tryDismiss();
            if (!tabHost.getCurrentTabTag().equals("search")) {
                messageView.setContainerVisible(false);
                tabHost.setCurrentTabByTag("search");

                setTabSelected(currentTabId, false, false);
                currentTabId = tabIds[3];
                setTabSelected(currentTabId, true, false);
            }
            
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903047);
        
        messageView = (ViewMessage)findViewById(R.id.cmdometext);
        messageView.setListener(this);

        LinearLayout[] tabLayouts = new LinearLayout[tabIds.length];
        Intent[] intents = new Intent[tabIds.length];
        // Page names follow the order of tabIds and tabTags.
        String[] activityNames = {".ActivityHome", ".ActivityRecommend", ".ActivityClassify", 
                                  ".ActivitySearch", ".ActivityMore"};
        tabHost = getTabHost();
        TabHost tabHost2 = tabHost;
        
        // 0 means the home tab; only the recommend tab can change it.
        int defaultTabIndex = 0;
        
        String packageName = getPackageName();
        for (int i=0; i<tabIds.length; i++) {
            tabLayouts[i] = (LinearLayout) findViewById(tabIds[i]);
            tabLayouts[i].setOnTouchListener(new TabTouchListener(this));
            intents[i] = new Intent();
            // The class name is the package name joined to the dotted page name, e.g. the package
            // name plus ".ActivityHome".
            intents[i].setClassName(packageName, String.format("%s%s", packageName, activityNames[i]));
            tabHost2.addTab(tabHost.newTabSpec(tabTags[i])
    	            .setIndicator("")
    	            .setContent(intents[i]));

            // The recommend tab becomes the start tab when the launch intent has "recommend" set
            // to true, or, failing that, when the local database has no recommend data; being at
            // index 1, it sets defaultTabIndex to 1.
            if (activityNames[i].equals(".ActivityRecommend")) {
                if (getIntent().getBooleanExtra("recommend", false)) {
                    defaultTabIndex = i;
                }

                // The database is opened only while the start tab is still home, and it is closed
                // before the loop goes on.
                if (defaultTabIndex == 0) {//检查是否有推荐数据 
                    LocalDatabase db = new LocalDatabase();
                    db.open(this);

                    if (db.getRecommend()==null) {
                        defaultTabIndex = i;
                    }

                    db.close();
                }
            }
            
            tabLayouts[i].setOnClickListener(new TabClickListener(this));
        }

        // A non-home start tab is always the recommend page, which hides the message container as
        // switchTab does.
        if (defaultTabIndex>0) {
            tabHost2.setCurrentTabByTag(tabTags[defaultTabIndex]);
            currentTabId = tabIds[defaultTabIndex];
            messageView.setContainerVisible(false);
        } else {
            currentTabId = tabIds[0];
        }

        setTabSelected(currentTabId, true, false);

        popupController = new PopupController(this);

        startStartupTask(true);

        UpdateChecker messageHost = new UpdateChecker();
        messageHost.checkUpdate(this, true);

        //start service
        Intent serviceIntent = new Intent(this, ServiceMain.class);
        
        serviceConnection = new MainServiceConnection(this);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is kept so
        // that onDestroy can release and unbind it.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        //收集数据
        Bundle bundle = getIntent().getExtras();
        // A launch from a notification, marked by the "tipsclick" extra, is reported to analytics
        // as a page view with an empty data list.
        boolean isFromNotification = false;
        if (bundle!=null) {
            isFromNotification = bundle.getBoolean("tipsclick",false);
            if(isFromNotification){
                ArrayList mapData = new ArrayList();
                AnalyticsManager.getInstance().showPage("tipsclick.htm",
                        mapData,
                        0);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending message loads and detaches the listener before the view goes away.
        if (messageView!=null) {
        	messageView.cancelLoad();
            messageView.clearListener();
        }

        if (serviceBinder!=null) {
            serviceBinder.shutdown();
        }

        if (serviceConnection!=null) {
            serviceConnection.release();
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with scheduleLoad in onResume, so message loading runs only while the activity is
        // in the foreground.
        messageView.cancelLoad();
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Returning false keeps the standard options menu from showing; the menu key only
        // refreshes the popup controller.
        popupController.updateMenu();
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
        // Restores container visibility from the saved tag first; a nonzero saved id then goes
        // through switchTab, which sets highlight, page and visibility again.
        String curTabTag = savedInstanceState.getString("curtabtag");
        if (curTabTag!=null) {
            messageView.setContainerVisible(!curTabTag.equals("search")&&!curTabTag.equals("recommend"));
        }

        int curTabId = savedInstanceState.getInt("curtabid", 0);
        if (curTabId!=0) {
            switchTab(curTabId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        messageView.scheduleLoad();

        // The search page always hides the container when the activity comes back.
        if (tabHost.getCurrentTabTag().equals("search")) {
        	messageView.setContainerVisible(false);
        }

        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back in onRestoreInstanceState.
        outState.putString("curtabtag", tabHost.getCurrentTabTag());
        outState.putInt("curtabid", currentTabId);
    }
}
