/*
 * Holds one shared instance that records the application context in init, reads a per-device-model
 * table from the bundled asset data_adapter.dat and sets up StorageLocator; getDataPath uses that
 * context, so init must run before it.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.support2.StorageLocator;
import app.util.BukaUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataLoader {
	private static AppDataLoader instance = new AppDataLoader();
	private Context context;
	
	private AppDataLoader() {
		
	}
	
	public static AppDataLoader getInstance() {
		return instance;
	}
	
	public String getDataPath() {
		if (BukaUtils.isSecondaryStorageSupported()) {
			String softPath = BukaUtils.getSecondaryStoragePath(context);
			if (!TextUtils.isEmpty(softPath)) {
				return softPath;
			}
		}
		
		// Reached when secondary storage is unsupported or gives back an empty path.
		return StorageLocator.getInstance().findExternalStorage();
	}
	
	public void init(Context context) {
		this.context = context;
		
		String model = Build.MODEL;
		
		String fileData = "";
		
		try {
			InputStream fd;
			fd = context.getAssets().open("data_adapter.dat");
			if (fd != null) {
				byte[] buffer = new byte[fd.available()];
				fd.read(buffer);
				fileData = new String(buffer, "UTF-8");
				fd.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
				
		try {
			JSONObject json = new JSONObject(fileData);
			
			JSONObject readmodeJson = json.getJSONObject("readmode");
			if (readmodeJson.has(model)) {
				readmodeJson.getInt(model);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after both try blocks, so storage setup still happens when the asset is missing or
		// is not valid JSON.
		StorageLocator.getInstance().init(this.context);
	}
}
