package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host: starts the app as Android does (the application from the manifest, then the launcher
 * activity of its MAIN/LAUNCHER filter), with the server stand-in running, and prints what the
 * screen shows after the start and after each step.
 *
 * Steps (system property "steps", separated by ";"):
 *   tap:ID[#N]         tap the (N-th visible) view with that id name
 *   type:ID=TEXT       type text into a view
 *   back               press back
 *   open:CLASS[,K=V]   open an activity by class with string extras (int:5, long:5, bool:true typed)
 *   wait[:MS]          let background work and the main looper run (default 3000 ms)
 *   allow, deny        answer the permission request on the screen, as the system dialog does
 */
@RunWith(ServerRunner.class)
public class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();
	private ShadowActivity.PermissionsRequest answered;

	@Test
	public void run() throws Exception {
		start();
		print("start");
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) continue;
			step(step);
			print(step);
		}
	}

	/** The launcher activity from the manifest, started with the main looper run. */
	public Activity start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
		main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
		// a phone's shared storage: mounted, with room to spare
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		hostServices(app);
		launch(main);
		settle(1000);
		return top();
	}

	public void step(String step) throws Exception {
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		switch (verb) {
			case "tap": {
				int n = 0;
				if (arg.contains("#")) {
					n = Integer.parseInt(arg.substring(arg.indexOf('#') + 1));
					arg = arg.substring(0, arg.indexOf('#'));
				}
				View v = find(arg, n);
				if (v == null) throw new IllegalArgumentException("no visible view with id " + arg);
				if (!v.performClick() && v.getParent() instanceof android.widget.AdapterView) {
					android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
					int pos = list.getPositionForView(v);
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				}
				break;
			}
			case "type": {
				String id = arg.substring(0, arg.indexOf('='));
				View v = find(id, 0);
				if (!(v instanceof TextView)) throw new IllegalArgumentException("no text view with id " + id);
				// a person types into the field that has the focus
				shadowOf(top()).setCurrentFocus(v);
				((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
				break;
			}
			case "back": {
				Dialog d = dialog();
				if (d != null) d.onBackPressed();
				else top().onBackPressed();
				break;
			}
			case "open": {
				String[] parts = arg.split(",");
				Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0]);
				for (int i = 1; i < parts.length; i++) {
					String k = parts[i].substring(0, parts[i].indexOf('='));
					String v = parts[i].substring(parts[i].indexOf('=') + 1);
					if (v.startsWith("int:")) intent.putExtra(k, Integer.parseInt(v.substring(4)));
					else if (v.startsWith("long:")) intent.putExtra(k, Long.parseLong(v.substring(5)));
					else if (v.startsWith("bool:")) intent.putExtra(k, Boolean.parseBoolean(v.substring(5)));
					else intent.putExtra(k, v);
				}
				launch(intent);
				break;
			}
			case "allow":
			case "deny": {
				ShadowActivity.PermissionsRequest request = permissionRequest();
				if (request == null) throw new IllegalStateException("no permission request on the screen");
				answered = request;
				int[] results = new int[request.requestedPermissions.length];
				java.util.Arrays.fill(results, verb.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
				if (verb.equals("allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
				else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
				top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
				break;
			}
			case "wait":
				settle(arg.isEmpty() ? 3000 : Long.parseLong(arg));
				return;
			default:
				throw new IllegalArgumentException("unknown step " + step);
		}
		settle(300);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper (and what background threads post to it) for about ms milliseconds. */
	public void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			// the main looper's clock moves on with real time, so delayed work comes due
			runMain(20);
			follow();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		runMain(0);
		follow();
	}

	/** Runs what is due on the main looper after ms more; a task that re-posts itself at once gets a bounded share. */
	private static void runMain(long ms) {
		org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(ms));
		for (int n = 0; n < 2000 && !main.isIdle(); n++) {
			main.runOneTask();
		}
	}

	/** Opens the activities the app started, and drops those that finished, as Android would. */
	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		List<Intent> started = new ArrayList<>();
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(0, next);
		}
		for (Intent intent : started) {
			launch(intent);
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent() == null) continue;
			android.app.Service service = service(next.getComponent());
			if (service != null) service.onStartCommand(next, 0, 1);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				if (!c.get().isDestroyed()) c.pause().stop().destroy();
				if (i == stack.size() && i > 0) {
					Activity caller = stack.get(i - 1).get();
					ShadowActivity.IntentForResult asked = shadowOf(caller).peekNextStartedActivityForResult();
					if (asked != null && c.get().getComponentName().equals(asked.intent.getComponent())) {
						shadowOf(caller).getNextStartedActivityForResult();
						shadowOf(caller).receiveResult(asked.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					}
					stack.get(i - 1).restart().resume();
				}
			}
		}
	}

	/**
	 * The app's services, as Android runs them: each manifest service is created when first
	 * bound or started, and a bind gets the binder its onBind returns.
	 */
	private void hostServices(Application app) {
		try {
			android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services == null) return;
			for (android.content.pm.ServiceInfo si : info.services) {
				ComponentName cn = new ComponentName(app, si.name);
				android.app.Service service = service(cn);
				if (service != null) {
					Intent bind = new Intent().setComponent(cn);
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, service.onBind(bind));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private android.app.Service service(ComponentName cn) {
		android.app.Service service = services.get(cn.getClassName());
		if (service == null) {
			try {
				Class<? extends android.app.Service> cls = Class.forName(cn.getClassName()).asSubclass(android.app.Service.class);
				service = Robolectric.buildService(cls, new Intent().setComponent(cn)).create().get();
				services.put(cn.getClassName(), service);
			} catch (ClassNotFoundException | RuntimeException e) {
				System.out.println("(service " + cn.getClassName() + " not started: " + e + ")");
			}
		}
		return service;
	}

	private void launch(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;
		if (cn == null) {
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				System.out.println("(no activity for " + intent + ")");
				return;
			}
			cn = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
			intent.setComponent(cn);
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("(activity not in the build: " + cn.getClassName() + ")");
			return;
		}
		if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
	}

	private ShadowActivity.PermissionsRequest permissionRequest() {
		if (top() == null) return null;
		ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
		return request == answered ? null : request;
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	private View find(String idName, int n) {
		List<View> hits = new ArrayList<>();
		Dialog d = dialog();
		if (d != null) collect(d.getWindow().getDecorView(), idName, hits);
		if (hits.isEmpty() && top() != null) collect(top().getWindow().getDecorView(), idName, hits);
		return n < hits.size() ? hits.get(n) : null;
	}

	private void collect(View v, String idName, List<View> hits) {
		if (!v.isShown()) return;
		if (idName.equals(idName(v))) hits.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), idName, hits);
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Prints the screen: the dialog on top, if any, then the activity, each visible view top down. */
	public String print(String after) {
		StringBuilder sb = new StringBuilder();
		sb.append("== after ").append(after).append(": ")
				.append(top() == null ? "(no activity)" : top().getClass().getName()).append('\n');
		ShadowActivity.PermissionsRequest request = permissionRequest();
		if (request != null) {
			sb.append("[permission request: ").append(String.join(", ", request.requestedPermissions)).append("] (allow / deny)\n");
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("[dialog]\n");
			dump(d.getWindow().getDecorView(), 1, sb);
			sb.append("[activity]\n");
		}
		if (top() != null) dump(top().getWindow().getDecorView(), 1, sb);
		System.out.print(sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		// laid out but off the screen (another page of a pager, scrolled away): not shown
		if (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		String id = idName(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		boolean plain = v instanceof ViewGroup && id == null;
		if (!plain) {
			for (int i = 0; i < depth; i++) sb.append("  ");
			sb.append(v.getClass().getSimpleName());
			if (id != null) sb.append(" #").append(id);
			if (text != null && text.length() > 0) sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), plain ? depth : depth + 1, sb);
		}
	}
}
