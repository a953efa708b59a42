/*
 * Builds the recommend page as four sub tabs: topic, hot, U17 and new, each opening its own
 * activity; the first three get a type extra from ConfigDefaults. A hot request passed in the
 * launch intent is forwarded to the hot tab under the same key. When ActionRouter reports that the
 * hint has not been shown yet, the page opens on the hot tab.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.ConfigDefaults;
import cn.elvetro.manga.logic.RequestData_Search;

public class ActivityRecommend extends ActivitySubTab {
   private boolean showHint = false; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent recommendIntent = new Intent(this, ActivityTopic.class);
        recommendIntent.putExtra("type", ConfigDefaults.TYPE_TOPIC);
        Intent favorityIntent = new Intent(this, ActivityHot.class);
        favorityIntent.putExtra("type", ConfigDefaults.TYPE_HOT);
        Intent u17Intent = new Intent(this, ActivityU17.class);
        u17Intent.putExtra("type", ConfigDefaults.TYPE_U17);
        Intent newIntent = new Intent(this, ActivityNew.class);
        
        RequestData_Search hotRequest = (RequestData_Search)getIntent().getParcelableExtra("cn.elvetro.manga.ui.hotinfo");
        if (hotRequest!=null) {
            favorityIntent.putExtra("cn.elvetro.manga.ui.hotinfo", hotRequest);
        }

        // Adding order fixes the sub tab indices 0 to 3 that ActivityMain.navigate selects.
        addTab(getString(2131296289), recommendIntent);
        addTab(getString(2131296290), favorityIntent);
        addTab(getString(2131296292), u17Intent);
        addTab(getString(2131296291), newIntent);
        
        ActionRouter.init();
        showHint = !ActionRouter.isHintShown(this);
        
        // Index 1 is the hot tab.
        if(showHint)
        	setCurrentTab(1);

    }

    
}
