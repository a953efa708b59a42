package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.service.ServiceMain;

/**
 * The host hands every bindService the binder of the manifest's last service; until it binds each
 * service by its own intent, a bind to ServiceMain is given ServiceMain's binder here.
 */
final class MainServiceBinding {
	static void install() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ServiceMain.class);
		ServiceMain service = Robolectric.buildService(ServiceMain.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ServiceMain.class), service.onBind(intent));
	}
}
