/*
 * When debug mode is on, writes a message to the Android error log and appends a timestamped line
 * to log.log under the configured base directory.
 */
package app.support2;

import android.util.Log;

import cn.elvetro.manga.logic.DebugFlags;
import cn.elvetro.manga.logic.PathConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog
{
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static void log(String tag, String message)
	{
		if (!DebugFlags.isDebug())
			return;
		String level = "e";
		Log.e(tag, message);
		String text = String.format("level:%s,tag:%s,msg:%s\n", level, tag, message);
		
		if (DebugFlags.isDebug())
		{
			String logPath = "";
			String filename = "log.log";
			String baseDir = PathConfig.getBaseDir();
			if (!baseDir.equals(""))
				logPath = String.format("%s/%s", baseDir, filename);
			// The formatted text already ends in a newline, so each entry is followed by a blank
			// line.
			text = dateFormat.format(new Date()) + "," + text + "\n";
			FileUtil.appendFile(logPath, text);
		}
	}
}
