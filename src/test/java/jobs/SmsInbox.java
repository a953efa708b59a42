package jobs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads what the server stand-in prints as the SMS and mail gateway: it keeps a copy of stdout. */
class SmsInbox {
	private static ByteArrayOutputStream seen;

	static synchronized void listen() {
		if (seen != null) return;
		seen = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (SmsInbox.class) {
					seen.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				synchronized (SmsInbox.class) {
					seen.write(b, off, len);
				}
			}
		}, true));
	}

	/** The last code sent to that phone, or null. */
	static synchronized String code(String phone) {
		return last("SMS to " + phone + ": verification code (\\d+)");
	}

	/** The last activation link mailed to that address, or null. */
	static synchronized String link(String email) {
		return last("mail to " + Pattern.quote(email) + ": activation link (\\S+)");
	}

	private static String last(String regex) {
		Matcher m = Pattern.compile(regex).matcher(seen.toString());
		String found = null;
		while (m.find()) found = m.group(1);
		return found;
	}
}
