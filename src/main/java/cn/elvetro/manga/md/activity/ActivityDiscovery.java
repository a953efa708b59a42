/*
 * Hosts the discovery screen. The activity inflates its layout and, only on first creation, places
 * a FragmentDiscovery tagged "main" into the discovery_activity_root container.
 */
package cn.elvetro.manga.md.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import cn.elvetro.manga.md.fragment.FragmentDiscovery;

public class ActivityDiscovery extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        if (savedInstanceState == null) {
            FragmentDiscovery df = new FragmentDiscovery();
            // Added only on first creation; a recreated activity keeps the restored "main" fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.discovery_activity_root, df, "main").commit();
        }
    }
}
