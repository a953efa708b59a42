/*
 * Receives an intent carrying a URI, passes the URI on, and closes itself without showing
 * anything. As the task root, it starts ActivityStartup with the URI in a "uri" string extra;
 * otherwise RecordManager.handleUri gets the URI directly.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.ui.ActivityStartup;

public class ActivityRouter extends AppCompatActivity {
   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       Uri uri = getIntent().getData();
       if (uri != null) {
           if (isTaskRoot()) {
               Intent intent = new Intent(this, ActivityStartup.class);
               intent.putExtra("uri", uri.toString());
               startActivity(intent);
           } else {
               RecordManager.handleUri(this, uri.toString(), null);
           }
       }
       // finish runs in every case, including when the intent has no data, so this activity never
       // stays in the task.
       finish();
   }
}
