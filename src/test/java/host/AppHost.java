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
 * screen shows after the start and after each step. The phone's screen is 360 x 780 dp
 * (robolectric.properties); only what is on it is printed and found by the steps: not another page
 * of a pager, nor rows scrolled away, nor what lies outside the window.
 *
 * Steps (system property "steps", separated by ";"):
 *   tap:ID[#N]         tap the (N-th visible) view with that id name, as a finger: the nearest
 *                      clickable view under it takes it, a list's row is the list's item click
 *   tap:@TEXT[#N]      tap the view that shows that text, or the link (ClickableSpan) showing it in a text
 *   type:ID=TEXT       type text into a view (type:@HINT=TEXT: the field that shows that hint)
 *   longpress:ID[#N]   press and hold a view (a list's row: the list's item long click)
 *   scroll:ID[=up]     swipe a list or scroll view (or the one the view sits in) by one screen down
 *                      (up: back; at the top, pulls to refresh)
 *   touch:ID@X,Y       touch the view at a point, in per cent of its width and height
 *   key:NAME           press and release a hardware key (PAGE_DOWN, VOLUME_DOWN, MENU ...)
 *   enter:ID           the keyboard's action key in a text field (search, send, done ...)
 *   back               press back
 *   open:CLASS[,K=V]   open an activity by class with string extras (int:5, long:5, bool:true typed)
 *   wait[:MS]          let background work and the main looper run (default 3000 ms); the app's clock
 *                      (SystemClock, the looper's) moves on by the real time that passes, whatever the load
 *   allow, deny        answer the permission request on the screen, as the system dialog does
 *   view:URI           open a link as a browser or another app does (ACTION_VIEW with the URI)
 *   network:wifi|mobile  the connection the phone reports (type name WIFI, or MOBILE on 4G: subtype LTE),
 *                      and its change broadcast (the start is on Wi-Fi)
 *   clock:+MINUTES     move the phone's clock (uptime and elapsed time) on; what falls due runs
 *   broadcast:ACTION   the system broadcasts ACTION (android.intent.action.SCREEN_ON, ...)
 *   restart            the app's process ends and the app starts again from its launcher; files, prefs, databases kept
 *   clipboard:TEXT     copy text to the clipboard
 *   install:PACKAGE    an app with that package name is installed on the phone
 *   shake              shake the phone: the accelerometer reports a jolt
 *   put:PATH=FILE[@-Nd]  copy a file of the checkout to the phone's shared storage at PATH (~/PATH: the
 *                      app's own external files folder), last changed N days ago; the media scanner enters a
 *                      picture put in shared storage in the media store
 *   ls:PATH            print the files of a folder (~/PATH as for put)
 *   pick:PATH          answer the system folder picker with that folder of shared storage (the picture
 *                      picker, a picture asked for: with that picture of the media store)
 *   @sms:PHONE, @mail:ADDRESS  at the end of a step (type:ID=@sms:PHONE): the last code the stand-in
 *                      sent to that phone, the last link it mailed to that address
 *   browse:URL         open a web address in the phone's browser (browse:@mail:ADDRESS)
 *   js:ID=NAME.METHOD(ARGS)  the page of WebView ID calls its JavaScript interface NAME; the next
 *                      print shows [js] NAME.METHOD(ARGS) -> RESULT
 *   link:ID=URL        follow a link in the page of WebView ID
 *   push:JSON          a push message, as a tap on the push service's notification hands it to the app
 *   notice:TITLE       tap the app's notification with that title in the phone's notification shade
 *   crash              a thread of the app fails with an uncaught exception (the app's crash handler takes it)
 * A web address the app opens (ACTION_VIEW) that no app takes goes to the phone's browser, as browse: does.
 * A page a WebView was asked for is reported loaded (where the layout leaves its height to the page,
 * as a dialog-styled screen does, it fills up to a screen); a WebView is printed with its address.
 * An app installed by install: has a launcher screen; opened, "(the app PACKAGE opens)" is printed.
 * A VideoView given an address is prepared, and once the app starts it, plays: "(video plays ADDRESS)"
 * is printed and its info listener hears that rendering started. The phone's crop screen
 * (com.android.camera.action.CROP) writes the picked picture, cropped to outputX x outputY, to
 * EXTRA_OUTPUT and answers OK.
 *
 * A popup (PopupWindow, ListPopupWindow) shows over the dialog and the activity, as a dialog does;
 * a toast is printed as "[toast] TEXT" after the step that showed it, a notification the app posted
 * as "[notification] TITLE: TEXT".
 */
@RunWith(ServerRunner.class)
public class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();
	/** Binds not yet taken from the started-services list (Robolectric records a bind there too). */
	private final List<Intent.FilterComparison> binds = new ArrayList<>();
	/** The page each WebView was last reported to have loaded. */
	private final java.util.Map<android.webkit.WebView, String> loaded = new java.util.WeakHashMap<>();
	/** The player behind each VideoView that was given an address, and the VideoViews playing (printed once per start). */
	private final java.util.Map<android.widget.VideoView, android.media.MediaPlayer> players = new java.util.WeakHashMap<>();
	private final java.util.Set<android.widget.VideoView> shown = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
	/** How long each video lasts, in ms. */
	private static final int VIDEO_LENGTH = 10 * 60 * 1000;
	private boolean booted;
	/** The page's last call of a JavaScript interface and its result, for the next print. */
	private String page;
	private ShadowActivity.PermissionsRequest answered;
	private final java.util.Map<Activity, Intent> forResult = new java.util.HashMap<>();
	private int toasts;
	private final java.util.Set<android.app.Notification> notified = new java.util.HashSet<>();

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
		if (!booted) phone();
		hostServices(app);
		launch(main);
		settle(1000);
		return top();
	}

	public void step(String step) throws Exception {
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		arg = outside(arg);
		switch (verb) {
			case "tap": {
				View v = view(arg);
				// a link inside a text takes the finger itself
				android.text.style.ClickableSpan link = link(v, arg);
				if (link != null) link.onClick(v);
				else press(v, false);
				break;
			}
			case "longpress":
				press(view(arg), true);
				break;
			case "scroll": {
				// a swipe over the height of the view, or of the scroll view it sits in
				View v = view(arg.replace("=up", ""));
				View s = v;
				while (s != null && !s.canScrollVertically(1) && !s.canScrollVertically(-1)) s = s.getParent() instanceof View ? (View) s.getParent() : null;
				float from = arg.endsWith("=up") ? 1 : 99;
				drag(s != null ? s : v, 50, from, 50, 100 - from);
				break;
			}
			case "touch": {
				String[] at = arg.substring(arg.indexOf('@') + 1).split(",");
				float x = Float.parseFloat(at[0]);
				float y = Float.parseFloat(at[1]);
				drag(view(arg.substring(0, arg.indexOf('@'))), x, y, x, y);
				break;
			}
			case "key": {
				int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + arg);
				View window = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
				window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
				window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
				break;
			}
			case "enter": {
				TextView v = (TextView) view(arg);
				int action = v.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
				// a field that names no action gets next or done, as the keyboard shows it
				if (action == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED) {
					action = v.focusSearch(View.FOCUS_DOWN) != null ? android.view.inputmethod.EditorInfo.IME_ACTION_NEXT : android.view.inputmethod.EditorInfo.IME_ACTION_DONE;
				}
				v.onEditorAction(action);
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
				if (popup() != null) popup().dismiss();
				else if (d != null) d.onBackPressed();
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
			case "view":
				// a link opened in a browser or another app: a new task, or the app's own if it runs
				launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case "network":
				network(arg.equals("wifi"));
				break;
			case "clock":
				org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(Long.parseLong(arg.replace("+", ""))));
				break;
			case "broadcast":
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(arg));
				break;
			case "restart":
				restart();
				break;
			case "clipboard":
				((android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(android.content.ClipData.newPlainText(null, arg));
				break;
			case "install": {
				android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
				info.packageName = arg;
				info.applicationInfo = new android.content.pm.ApplicationInfo();
				info.applicationInfo.packageName = arg;
				org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
				pm.installPackage(info);
				// with its launcher screen, as an installed app has: getLaunchIntentForPackage finds it
				ComponentName main = new ComponentName(arg, arg + ".MainActivity");
				android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				pm.addActivityIfNotPresent(main);
				pm.addIntentFilterForActivity(main, launcher);
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + arg)));
				break;
			}
			case "shake": {
				// one sharp jolt along an axis, to the listeners of the accelerometer
				android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
				shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(
						sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), new float[] {0f, 25f, 9.8f}).build());
				break;
			}
			case "put": {
				// FILE@-Nd: the copy was last changed N days ago
				String from = arg.substring(arg.indexOf('=') + 1);
				java.io.File to = storage(arg.substring(0, arg.indexOf('=')));
				to.getParentFile().mkdirs();
				java.nio.file.Files.copy(new java.io.File(from.replaceAll("@-\\d+d$", "")).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				if (from.matches(".*@-\\d+d")) to.setLastModified(System.currentTimeMillis() - 86400000L * Long.parseLong(from.replaceAll(".*@-(\\d+)d", "$1")));
				// the media scanner enters a picture of shared storage in the media store, by its path
				String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(to.getName().substring(to.getName().lastIndexOf('.') + 1).toLowerCase());
				if (!arg.startsWith("~/") && type != null && type.startsWith("image/")) {
					android.content.ContentValues scanned = new android.content.ContentValues();
					scanned.put(android.provider.MediaStore.MediaColumns.DATA, to.getPath());
					scanned.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, type);
					RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
				}
				break;
			}
			case "ls": {
				String[] names = storage(arg).list();
				if (names != null) java.util.Arrays.sort(names);
				System.out.println("(" + arg + ": " + (names == null ? "no folder" : String.join(", ", names)) + ")");
				break;
			}
			case "pick": {
				// the system's folder picker, asked for last by the screen on top, answers with a folder of the storage documents
				ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
				// its picture picker (a picture asked for) with that picture of the media store, a media documents item
				if (asked != null && Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction()) && String.valueOf(asked.intent.getType()).startsWith("image/")) {
					shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(MediaDocuments.picture(storage(arg))));
					break;
				}
				if (asked == null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(asked.intent.getAction())) throw new IllegalStateException("no folder picker on the screen");
				shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK,
						new Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri(StorageDocuments.AUTHORITY, arg)));
				break;
			}
			case "browse":
				browse(arg);
				break;
			case "js":
				page = arg.substring(arg.indexOf('=') + 1) + " -> " + js((android.webkit.WebView) find(arg.substring(0, arg.indexOf('=')), 0), arg.substring(arg.indexOf('=') + 1));
				break;
			case "link": {
				// the app's client may take the link; otherwise the WebView loads it
				android.webkit.WebView web = (android.webkit.WebView) find(arg.substring(0, arg.indexOf('=')), 0);
				String url = arg.substring(arg.indexOf('=') + 1);
				android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
				if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
				break;
			}
			case "push": {
				// the push service's notification, tapped: the launcher opens with the message in "extra_push"
				Application app = RuntimeEnvironment.getApplication();
				launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_push", arg));
				break;
			}
			case "notice": {
				android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
					if (arg.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
						n.contentIntent.send();
						break;
					}
				}
				break;
			}
			case "crash": {
				Thread crash = new Thread(() -> {
					throw new IllegalStateException("crash step");
				});
				crash.start();
				crash.join(10000);
				break;
			}
			default:
				throw new IllegalArgumentException("unknown step " + step);
		}
		settle(300);
	}

	/** A path of the phone's shared storage, or under the app's own external files folder (getExternalFilesDir) where it begins with ~/. */
	private static java.io.File storage(String path) {
		return path.startsWith("~/") ? new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), path.substring(2))
				: new java.io.File(android.os.Environment.getExternalStorageDirectory(), path);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main looper (and what background threads post to it) for about ms milliseconds: each
	 * pass moves its clock (SystemClock) on by the real time that passed, so the app has ms of its
	 * time however busy the machine is.
	 */
	public void settle(long ms) throws InterruptedException {
		long last = System.currentTimeMillis();
		long end = last + ms;
		do {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			runMain(now - last);
			last = now;
			follow();
		} while (last < end);
	}

	/** Moves the main looper's clock on by ms and runs what is due; a task that re-posts itself at once gets a bounded share. */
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
		ShadowActivity.IntentForResult newest = started.isEmpty() ? null : shadowOf(top()).peekNextStartedActivityForResult();
		for (Intent intent : started) {
			int below = stack.size();
			launch(intent);
			if (stack.size() > below && newest != null && newest.intent == intent && newest.requestCode >= 0) forResult.put(top(), intent);
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent() == null || binds.remove(new Intent.FilterComparison(next))) continue;
			android.app.Service service = service(next.getComponent());
			if (service != null) service.onStartCommand(next, 0, 1);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				if (!c.get().isDestroyed()) c.pause().stop().destroy();
				// a screen started for a result hands it to the one below it as it finishes, on top or not
				Intent asked = forResult.remove(c.get());
				if (asked != null && i > 0) {
					shadowOf(stack.get(i - 1).get()).receiveResult(asked, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
			}
		}
		if (top() != null) pages(top().getWindow().getDecorView());
		if (top() != null) videos(top().getWindow().getDecorView());
	}

	/**
	 * The app's services, as Android runs them: each manifest service is created when first
	 * bound or started, and a bind gets the binder its onBind returns.
	 */
	private void hostServices(Application app) {
		// Robolectric asks this map what a bind connects to, as the app binds: a service of the app is made then
		Object instrumentation = org.robolectric.shadow.api.Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		org.robolectric.util.ReflectionHelpers.setField(instrumentation, "serviceConnectionDataForIntent", new java.util.HashMap<Intent.FilterComparison, Object>() {
			@Override
			public Object getOrDefault(Object key, Object none) {
				Intent bind = ((Intent.FilterComparison) key).getIntent();
				if (bind.getComponent() != null && bind.getComponent().getPackageName().equals(app.getPackageName())) {
					android.app.Service service = service(bind.getComponent());
					binds.add(new Intent.FilterComparison(bind));
					if (service != null) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
				}
				return super.getOrDefault(key, none);
			}
		});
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
		// the system's share sheet runs outside the app (Robolectric can't start it): what the app hands it is printed
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("(share sheet for " + shared + " " + shared.getExtras() + ")");
			return;
		}
		// the phone's crop screen answers at once: the picture cropped, written where the app asked
		if (CROP.equals(intent.getAction())) {
			crop(intent);
			return;
		}
		// an app installed on the phone (install:) opens outside this one
		if (cn != null && !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()) && Intent.ACTION_MAIN.equals(intent.getAction())) {
			System.out.println("(the app " + cn.getPackageName() + " opens)");
			return;
		}
		if (cn == null) {
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				// a web address no app takes: the phone's browser opens it
				if (Intent.ACTION_VIEW.equals(intent.getAction()) && String.valueOf(intent.getScheme()).startsWith("http")) browse(intent.getDataString());
				else System.out.println("(no activity for " + intent + ")");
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
		long began = System.currentTimeMillis();
		// what the looper already holds runs first, as the new screen's start is queued behind it on a phone
		runMain(0);
		if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		// the root of its task: no live activity below it
		shadowOf(c.get()).setIsTaskRoot(stack.stream().allMatch(a -> a.get().isFinishing()));
		stack.add(c);
		// setup() without its idle of the looper, which has no bound (what re-posts itself at once, as a
		// banner's scroll in flight, spins with the clock standing): the window is shown, then settle's pass runs
		c.create().start().postCreate(null).resume();
		c.get().getWindow().getAttributes().type = android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
		org.robolectric.util.ReflectionHelpers.setField(Activity.class, c.get(), "mDecor", c.get().getWindow().getDecorView());
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, c.get(), "makeVisible");
		c.topActivityResumed(true);
		runMain(System.currentTimeMillis() - began);
	}

	/** The phone's browser opens the address (no page script runs): what it was answered is printed. */
	private static void browse(String url) {
		try {
			java.net.HttpURLConnection link = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			System.out.println("(browsed " + url + ": " + link.getResponseCode() + ")");
		} catch (java.io.IOException e) {
			System.out.println("(browsed " + url + ": " + e + ")");
		}
	}

	private ShadowActivity.PermissionsRequest permissionRequest() {
		if (top() == null) return null;
		ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
		return request == answered ? null : request;
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && onTop(shown.get(i).getContext())) return shown.get(i);
		}
		return null;
	}

	/** The popup (PopupWindow, ListPopupWindow) showing over the top activity, if any. */
	private android.widget.PopupWindow popup() {
		android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() && onTop(p.getContentView().getContext()) ? p : null;
	}

	/** Whether a window of that context shows on the screen: the top activity's, or one of no activity. */
	private boolean onTop(android.content.Context context) {
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || context == top();
	}

	/** The view a step names: ID[#N] (the N-th visible with that id name) or @TEXT[#N] (by the text or hint it shows). */
	private View view(String arg) {
		int n = arg.contains("#") ? Integer.parseInt(arg.substring(arg.indexOf('#') + 1)) : 0;
		View v = find(arg.contains("#") ? arg.substring(0, arg.indexOf('#')) : arg, n);
		if (v == null) throw new IllegalArgumentException("no visible view " + arg);
		return v;
	}

	private View find(String idName, int n) {
		List<View> hits = new ArrayList<>();
		if (popup() != null) collect(popup().getContentView().getRootView(), idName, hits);
		Dialog d = dialog();
		if (hits.isEmpty() && d != null) collect(d.getWindow().getDecorView(), idName, hits);
		if (hits.isEmpty() && top() != null) collect(top().getWindow().getDecorView(), idName, hits);
		return n < hits.size() ? hits.get(n) : null;
	}

	private void collect(View v, String idName, List<View> hits) {
		if (v.getVisibility() != View.VISIBLE || !onPage(v)) return;
		if (idName.startsWith("@") ? v instanceof TextView && (idName.substring(1).equals(((TextView) v).getText().toString())
				|| idName.substring(1).equals(String.valueOf(((TextView) v).getHint())) || link(v, idName) != null) : idName.equals(idName(v))) hits.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), idName, hits);
		}
	}

	/** The link (a ClickableSpan of a text view that follows links) that shows the text of @TEXT[#N], if any. */
	private static android.text.style.ClickableSpan link(View v, String name) {
		if (!name.startsWith("@") || !(v instanceof TextView) || !(((TextView) v).getMovementMethod() instanceof android.text.method.LinkMovementMethod)
				|| !(((TextView) v).getText() instanceof android.text.Spanned)) return null;
		android.text.Spanned text = (android.text.Spanned) ((TextView) v).getText();
		for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(name.substring(1).replaceAll("#\\d+$", ""))) return span;
		}
		return null;
	}

	/** Not on another page of a pager, nor scrolled out of a list or scroll view, nor outside the window. */
	private static boolean onPage(View v) {
		android.graphics.Rect r = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			View p = (View) c.getParent();
			r.offset(c.getLeft() - p.getScrollX(), c.getTop() - p.getScrollY());
			// the window clips what lies past its edges, as print's visible rect does
			boolean scrolls = p instanceof androidx.viewpager.widget.ViewPager || p.canScrollVertically(1) || p.canScrollVertically(-1) || !(p.getParent() instanceof View);
			// a view of no size on the edge still counts
			int e = r.isEmpty() ? 1 : 0;
			if (scrolls && (r.left >= p.getWidth() + e || r.top >= p.getHeight() + e || r.right <= -e || r.bottom <= -e)) return false;
		}
		return true;
	}

	/**
	 * A finger on the view: the nearest (long-)clickable view under it takes the tap, and a row of a
	 * list or grid, at whatever depth the view sits, is the list's item (long) click. A disabled
	 * view takes the tap and does nothing.
	 */
	private static void press(View v, boolean hold) {
		while (!(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		if (!v.isEnabled()) return;
		if (!(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			if (!hold) list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
			else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
		} else if (hold) {
			v.performLongClick();
		} else {
			v.performClick();
		}
	}

	/** A finger put down on the view at (x0, y0), moved to (x1, y1) and lifted there; points in per cent of its size. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long down = android.os.SystemClock.uptimeMillis();
		int moves = x0 == x1 && y0 == y1 ? 0 : 10;
		// a swipe stops still a while before the finger lifts, so it doesn't fling on
		int still = moves == 0 ? 0 : 5;
		for (int i = 0; i <= moves + still + 1; i++) {
			float f = moves == 0 ? 0 : Math.min(i, moves) / (float) moves;
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i > moves + still ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			long time = down + 16L * Math.min(i, moves) + 50L * (Math.min(i, moves + still) - Math.min(i, moves)) + (i > moves + still ? 50 : 0);
			android.view.MotionEvent e = android.view.MotionEvent.obtain(down, time, action,
					at[0] + v.getWidth() * (x0 + (x1 - x0) * f) / 100, at[1] + v.getHeight() * (y0 + (y1 - y0) * f) / 100, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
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
		if (page != null) sb.append("[js] ").append(page).append('\n');
		page = null;
		List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			sb.append("[toast] ").append((String) org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(shown.get(toasts)), "text")).append('\n');
		}
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
			if (notified.add(n)) sb.append("[notification] ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
					.append(": ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
		}
		android.widget.PopupWindow p = popup();
		if (p != null) {
			sb.append("[popup]\n");
			dump(p.getContentView().getRootView(), 1, sb);
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("[dialog]\n");
			dump(d.getWindow().getDecorView(), 1, sb);
		}
		if (p != null || d != null) sb.append("[activity]\n");
		if (top() != null) dump(top().getWindow().getDecorView(), 1, sb);
		System.out.print(sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		// laid out but off the screen (another page of a pager, scrolled away, outside the window): not shown
		if (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		String id = idName(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		boolean plain = v instanceof ViewGroup && id == null;
		if (!plain) {
			for (int i = 0; i < depth; i++) sb.append("  ");
			sb.append(v.getClass().getSimpleName());
			if (id != null) sb.append(" #").append(id);
			if (text != null && text.length() > 0) sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
			if (v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()) sb.append(" [checked]");
			if (v instanceof android.webkit.WebView) sb.append(" <").append(((android.webkit.WebView) v).getUrl()).append('>');
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), plain ? depth : depth + 1, sb);
		}
	}

	/** The connection the phone reports, Wi-Fi or mobile (4G), with its type names, and the system's broadcast of the change. */
	private static void network(boolean wifi) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				wifi ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE,
				wifi ? 0 : android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, android.net.NetworkInfo.State.CONNECTED);
		org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
		org.robolectric.util.ReflectionHelpers.setField(info, "mSubtypeName", wifi ? "" : "LTE");
		shadowOf(cm).setActiveNetworkInfo(info);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The phone before the app's first start: on Wi-Fi, with an accelerometer, the documents
	 * provider of its shared storage, its media store and its share sheet; the person reads the SMS and mail the stand-in prints.
	 */
	private void phone() {
		booted = true;
		network(true);
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
		android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
		info.authority = StorageDocuments.AUTHORITY;
		info.packageName = "com.android.externalstorage";
		info.name = StorageDocuments.class.getName();
		Robolectric.buildContentProvider(StorageDocuments.class).create(info);
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addOrUpdateProvider(info);
		pm.addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new android.content.IntentFilter(android.provider.DocumentsContract.PROVIDER_INTERFACE));
		android.content.pm.ProviderInfo mediaDocs = new android.content.pm.ProviderInfo();
		mediaDocs.authority = MediaDocuments.AUTHORITY;
		mediaDocs.packageName = "com.android.providers.media";
		mediaDocs.name = MediaDocuments.class.getName();
		Robolectric.buildContentProvider(MediaDocuments.class).create(mediaDocs);
		pm.addOrUpdateProvider(mediaDocs);
		pm.addIntentFilterForProvider(new ComponentName(mediaDocs.packageName, mediaDocs.name), new android.content.IntentFilter(android.provider.DocumentsContract.PROVIDER_INTERFACE));
		ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropImage");
		android.content.IntentFilter crop = android.content.IntentFilter.create(CROP, "image/*");
		crop.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addActivityIfNotPresent(cropper);
		pm.addIntentFilterForActivity(cropper, crop);
		ComponentName sheet = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		android.content.IntentFilter chooser = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
		chooser.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addActivityIfNotPresent(sheet);
		pm.addIntentFilterForActivity(sheet, chooser);
		LegacyMediaStore media = new LegacyMediaStore(org.robolectric.shadows.ShadowContentResolver.getProvider(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		android.content.pm.ProviderInfo mediaInfo = new android.content.pm.ProviderInfo();
		mediaInfo.authority = android.provider.MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), mediaInfo);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, media);
		listen();
	}

	/**
	 * The app's process ends and the app starts again from its launcher: its screens and services
	 * are destroyed, a new application object of the manifest's class is attached and created.
	 * Files, preferences and databases stay; so do, in this one JVM, static fields and the threads
	 * that nothing ended.
	 */
	private void restart() throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (i == stack.size() - 1 && !c.get().isFinishing()) c.pause().stop();
			if (!c.get().isDestroyed()) c.destroy();
		}
		stack.clear();
		ShadowDialog.reset();
		for (android.app.Service service : services.values()) service.onDestroy();
		services.clear();
		binds.clear();
		Application old = RuntimeEnvironment.getApplication();
		Application app = old.getClass().getDeclaredConstructor().newInstance();
		org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(old.getBaseContext(), "mPackageInfo"), "mApplication", app);
		org.robolectric.util.ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInitialApplication", app);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(old.getBaseContext(), "setOuterContext",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, app));
		RuntimeEnvironment.application = app;
		shadowOf(app).callAttach(old.getBaseContext());
		app.onCreate();
		start();
	}

	private static java.io.ByteArrayOutputStream seen;

	/** Keeps a copy of stdout, where the stand-in prints what its SMS and mail gateways send. */
	private static synchronized void listen() {
		if (seen != null) return;
		seen = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = System.out;
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (AppHost.class) {
					seen.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				synchronized (AppHost.class) {
					seen.write(b, off, len);
				}
			}
		}, true));
	}

	/** How many times the server stand-in (what it was asked and sent) or the host printed that text since the phone started. */
	public static synchronized int serverSaid(String text) {
		return seen.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	/** An argument ending in @sms:PHONE or @mail:ADDRESS: that part is the last code the stand-in sent to the phone, or link it mailed. */
	private static synchronized String outside(String arg) {
		java.util.regex.Matcher at = java.util.regex.Pattern.compile("@(sms|mail):(\\S+)$").matcher(arg);
		if (!at.find()) return arg;
		boolean sms = at.group(1).equals("sms");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile((sms ? "SMS to " : "mail to ") + java.util.regex.Pattern.quote(at.group(2))
				+ (sms ? ": verification code (\\d+)" : ": activation link (\\S+)")).matcher(seen.toString());
		String found = null;
		while (m.find()) found = m.group(1);
		if (found == null) throw new IllegalStateException("nothing was sent to " + at.group(2));
		return arg.substring(0, at.start()) + found;
	}

	/**
	 * The page calls NAME.METHOD(ARGS) of a JavaScript interface its WebView registered, a method
	 * open to pages (@JavascriptInterface); ARGS are JavaScript literals.
	 */
	private static Object js(android.webkit.WebView web, String call) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface(call.substring(0, call.indexOf('.')));
		String name = call.substring(call.indexOf('.') + 1, call.indexOf('('));
		org.json.JSONArray args = new org.json.JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]");
		for (java.lang.reflect.Method m : bridge == null ? new java.lang.reflect.Method[0] : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length() && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
				Object[] values = new Object[args.length()];
				for (int i = 0; i < values.length; i++) values[i] = jsValue(m.getParameterTypes()[i], args.get(i));
				m.setAccessible(true);
				return m.invoke(bridge, values);
			}
		}
		throw new IllegalArgumentException("the page can't call " + call);
	}

	/** A JavaScript value as the bridge hands it to a parameter of that type. */
	private static Object jsValue(Class<?> type, Object v) throws org.json.JSONException {
		if (v == org.json.JSONObject.NULL) return null;
		if (type == int.class) return ((Number) v).intValue();
		if (type == long.class) return ((Number) v).longValue();
		if (type == String[].class) {
			String[] items = new String[((org.json.JSONArray) v).length()];
			for (int i = 0; i < items.length; i++) items[i] = ((org.json.JSONArray) v).getString(i);
			return items;
		}
		return type == String.class ? String.valueOf(v) : v;
	}

	/** A page a WebView of the screen was asked for is reported loaded: started, progress 100, finished (Robolectric loads none). */
	private void pages(View v) {
		if (v instanceof android.webkit.WebView) {
			android.webkit.WebView web = (android.webkit.WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			if (url != null && !url.equals(loaded.put(web, url))) {
				// a loaded page has content: where the layout leaves the height to it (a dialog), it takes up to a screen
				web.setMinimumHeight(web.getResources().getDisplayMetrics().heightPixels);
				if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
				if (shadowOf(web).getWebChromeClient() != null) shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
				if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageFinished(web, url);
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) pages(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * The phone's media player behind each VideoView of the screen (Robolectric's VideoView plays
	 * nothing): a video whose address was set is prepared (its prepared listener gets a player of
	 * that source, VIDEO_LENGTH long); once the app starts it, it plays: the host prints its address
	 * and its info listener hears that rendering started.
	 */
	private void videos(View v) {
		if (v instanceof android.widget.VideoView) {
			android.widget.VideoView video = (android.widget.VideoView) v;
			org.robolectric.shadows.ShadowVideoView shadow = shadowOf(video);
			String address = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
			android.media.MediaPlayer player = players.get(video);
			org.robolectric.shadows.util.DataSource source = address == null ? null : org.robolectric.shadows.util.DataSource.toDataSource(address);
			if (address != null && !address.isEmpty() && (player == null || !source.equals(shadowOf(player).getDataSource()))) {
				org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(source, new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(VIDEO_LENGTH, 0));
				player = new android.media.MediaPlayer();
				shadowOf(player).doSetDataSource(source);
				shadowOf(player).setState(org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED);
				players.put(video, player);
				shadow.setDuration(VIDEO_LENGTH);
				if (shadow.getOnPreparedListener() != null) shadow.getOnPreparedListener().onPrepared(player);
			}
			boolean plays = player != null && shadow.getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START;
			if (plays && shown.add(video)) {
				System.out.println("(video plays " + address + ")");
				android.media.MediaPlayer.OnInfoListener info = org.robolectric.util.ReflectionHelpers.getField(video, "mOnInfoListener");
				if (info != null) info.onInfo(player, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			} else if (!plays) {
				shown.remove(video);
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) videos(((ViewGroup) v).getChildAt(i));
	}

	static final String CROP = "com.android.camera.action.CROP";

	/**
	 * The phone's crop screen, for the screen on top that asked: the picture at the intent's data,
	 * its largest middle part of the aspect outputX : outputY scaled to outputX x outputY, is written
	 * as JPEG to EXTRA_OUTPUT, and the screen gets RESULT_OK.
	 */
	private void crop(Intent intent) {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		android.net.Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (java.io.InputStream in = resolver.openInputStream(intent.getData()); java.io.OutputStream to = resolver.openOutputStream(out)) {
			android.graphics.Bitmap picked = android.graphics.BitmapFactory.decodeStream(in);
			int w = intent.getIntExtra("outputX", picked.getWidth()), h = intent.getIntExtra("outputY", picked.getHeight());
			int cw = Math.min(picked.getWidth(), picked.getHeight() * w / h), ch = cw * h / w;
			android.graphics.Bitmap part = android.graphics.Bitmap.createBitmap(picked, (picked.getWidth() - cw) / 2, (picked.getHeight() - ch) / 2, cw, ch);
			android.graphics.Bitmap.createScaledBitmap(part, w, h, true).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, to);
			System.out.println("(crop screen: " + picked.getWidth() + " x " + picked.getHeight() + " picture cropped to " + w + " x " + h + ")");
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(out));
	}

	/** The phone's documents provider for its shared storage, as the system folder picker hands it on (Robolectric's resolver asks providers in the 5-argument form). */
	public static class StorageDocuments extends android.content.ContentProvider {
		static final String AUTHORITY = "com.android.externalstorage.documents";

		private void row(android.database.MatrixCursor c, String id) {
			java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), id);
			String type = f.isDirectory() ? android.provider.DocumentsContract.Document.MIME_TYPE_DIR
					: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase());
			android.database.MatrixCursor.RowBuilder r = c.newRow();
			for (String col : c.getColumnNames()) {
				r.add(col.equals(android.provider.DocumentsContract.Document.COLUMN_DOCUMENT_ID) ? id
						: col.equals(android.provider.DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? f.getName()
						: col.equals(android.provider.DocumentsContract.Document.COLUMN_MIME_TYPE) ? (type == null ? "application/octet-stream" : type) : null);
			}
		}

		@Override public boolean onCreate() { return true; }

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] p, String sel, String[] args, String sort) {
			String id = android.provider.DocumentsContract.getDocumentId(uri);
			android.database.MatrixCursor c = new android.database.MatrixCursor(p);
			if (!uri.getPath().endsWith("/children")) row(c, id);
			else for (String n : new java.io.File(android.os.Environment.getExternalStorageDirectory(), id).list()) row(c, id + "/" + n);
			return c;
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(new java.io.File(android.os.Environment.getExternalStorageDirectory(), android.provider.DocumentsContract.getDocumentId(uri)), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** The phone's documents provider for the pictures of its media store (image:ID), as the system picture picker hands them on. */
	public static class MediaDocuments extends android.content.ContentProvider {
		static final String AUTHORITY = "com.android.providers.media.documents";

		/** The item of the media store's picture at that path. */
		static android.net.Uri picture(java.io.File f) {
			try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] {android.provider.MediaStore.MediaColumns._ID}, android.provider.MediaStore.MediaColumns.DATA + "=?", new String[] {f.getPath()}, null)) {
				if (!c.moveToFirst()) throw new IllegalStateException("no picture " + f + " in the media store");
				return android.provider.DocumentsContract.buildDocumentUri(AUTHORITY, "image:" + c.getLong(0));
			}
		}

		private static android.net.Uri media(android.net.Uri uri) {
			return android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					Long.parseLong(android.provider.DocumentsContract.getDocumentId(uri).split(":")[1]));
		}

		@Override public boolean onCreate() { return true; }

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] p, String sel, String[] args, String sort) {
			return getContext().getContentResolver().query(media(uri), p, sel, args, sort);
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			return getContext().getContentResolver().openFileDescriptor(media(uri), mode);
		}

		@Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The phone's media store as an app on legacy shared storage (targetSdk 29) has it: an insert may
	 * name its file by path (_data), which Robolectric's media store refuses; the entry is made under the
	 * file's name, then given its path, folder (bucket), size and date as the media scanner does. All
	 * else goes to Robolectric's media store.
	 */
	static class LegacyMediaStore extends android.content.ContentProvider {
		private final android.content.ContentProvider store;

		LegacyMediaStore(android.content.ContentProvider store) { this.store = store; }

		@Override public boolean onCreate() { return true; }

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] p, String sel, String[] args, String sort) {
			return store.query(uri, p, sel, args, sort);
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			String path = v.getAsString(android.provider.MediaStore.MediaColumns.DATA);
			if (path != null) {
				v = new android.content.ContentValues(v);
				v.remove(android.provider.MediaStore.MediaColumns.DATA);
				v.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, new java.io.File(path).getName());
			}
			android.net.Uri made = store.insert(uri, v);
			if (path != null && made != null) {
				java.io.File f = new java.io.File(path);
				android.content.ContentValues scanned = new android.content.ContentValues();
				scanned.put(android.provider.MediaStore.MediaColumns.DATA, path);
				scanned.put(android.provider.MediaStore.MediaColumns.SIZE, f.length());
				scanned.put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
				scanned.put(android.provider.MediaStore.MediaColumns.BUCKET_ID, String.valueOf(f.getParent().toLowerCase().hashCode()));
				scanned.put(android.provider.MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
				// Robolectric's store makes up a path of its own and lets no one change it: its table is written
				// directly (an older entry of the same path gives way)
				com.google.common.base.Supplier<android.database.sqlite.SQLiteDatabase> db = org.robolectric.util.ReflectionHelpers.getField(store, "dbSupplier");
				db.get().updateWithOnConflict("files", scanned, "_id=?", new String[] {made.getLastPathSegment()}, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
			}
			return made;
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			return store.openFile(uri, mode);
		}

		@Override public String getType(android.net.Uri uri) { return store.getType(uri); }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return store.delete(uri, s, a); }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return store.update(uri, v, s, a); }
	}
}
