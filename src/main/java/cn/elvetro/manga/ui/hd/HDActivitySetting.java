/*
 * Settings screen built from a headers resource. The same resource both builds the header list and
 * decides which fragments may be launched.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import cn.elvetro.manga.logic.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class HDActivitySetting extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);
        // isValidFragment reads this same resource again.
        loadHeadersFromResource(2131886086, target);
    }

    @Override
    protected void onPause() {
        super.onPause();
        int page = StatsReporter.DEFAULT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        int page = StatsReporter.DEFAULT;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (fragmentName == null)
            return false;
        List<Header> headers = new ArrayList<Header>();
        loadHeadersFromResource(2131886086, headers);
        for (Header header : headers) {
            if (fragmentName.equals(header.fragment))
                return true;
        }
        return false;
    }
}
