package host;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Robolectric with the server stand-in running: it starts once, on 127.0.0.1, and the JVM's
 * http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort point every request of the app at
 * it (it answers by Host and path); the phone trusts the stand-in's certificate (javax.net.ssl.trustStore).
 */
public class ServerRunner extends RobolectricTestRunner {
	static {
		// As on Android, the app's crash handler ends only the app: its System.exit is refused
		// here, so the test JVM goes on and the test sees what the app left.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (Class<?> c : getClassContext()) {
					if (c.getName().startsWith("cn.elvetro.") || c.getName().startsWith("app.")) {
						// the process is gone: its crash handler takes no more failures (the next start sets it again)
						Thread.setDefaultUncaughtExceptionHandler(null);
						throw new SecurityException("the app ended its process (exit " + status + ")");
					}
				}
			}
		});
		int port = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		System.setProperty("javax.net.ssl.trustStore", StubServer.keys.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "stubserver");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	public ServerRunner(Class<?> testClass) throws InitializationError {
		super(testClass, screen());
	}

	/**
	 * The phone's screen (robolectric.properties), or with -Dedition=hd, where the build's manifest
	 * holds the tablet edition (vertype 1), a tablet's: 1280 x 800 dp, extra large, landscape.
	 */
	private static org.robolectric.util.inject.Injector screen() {
		org.robolectric.util.inject.Injector.Builder injector = defaultInjector();
		if ("hd".equals(System.getProperty("edition"))) {
			injector.bind(org.robolectric.plugins.PackagePropertiesLoader.class, new org.robolectric.plugins.PackagePropertiesLoader() {
				@Override
				public java.util.Properties getConfigProperties(String packageName) {
					java.util.Properties config = super.getConfigProperties(packageName);
					if (config == null || !config.containsKey("qualifiers")) return config;
					java.util.Properties tablet = new java.util.Properties();
					tablet.putAll(config);
					tablet.setProperty("qualifiers", "w1280dp-h800dp-xlarge-land");
					return tablet;
				}
			});
		}
		return injector.build();
	}

	/**
	 * The phone's shared storage (Environment.getExternalStorageDirectory()) is one fixed folder of the
	 * build that a step can type: target/sdcard/CLASS (the start's: target/sdcard/AppHost), one per test
	 * class, as test classes run side by side; each test begins with it empty.
	 */
	@Override
	protected void beforeTest(org.robolectric.internal.bytecode.Sandbox sandbox, org.junit.runners.model.FrameworkMethod method, java.lang.reflect.Method bootstrapped) throws Throwable {
		java.nio.file.Path sdcard = java.nio.file.Paths.get("target", "sdcard", getTestClass().getJavaClass().getSimpleName()).toAbsolutePath();
		if (java.nio.file.Files.exists(sdcard)) {
			try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(sdcard)) {
				old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		java.nio.file.Files.createDirectories(sdcard);
		org.robolectric.util.ReflectionHelpers.callStaticMethod(sandbox.bootstrappedClass(org.robolectric.shadows.ShadowEnvironment.class), "setExternalStorageDirectory",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.nio.file.Path.class, sdcard));
		super.beforeTest(sandbox, method, bootstrapped);
	}

	/** The stand-in is one server for the JVM: tests reach the running one (e.g. StubServer.markPaid). */
	@Override
	protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
		return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
