/*
 * Keeps app settings for the process through one shared instance. Preference values are read and
 * written on each call through a Context. Local manga dirs and the app download path are cached in
 * fields after their first read from the properties file. The dir set loads lazily as a JSON
 * array, and add, remove and set rewrite the whole array. The download network mode is cached as
 * well, so a stored change is read again only after clearCachedNetworkMode or
 * setMobNetworkDownload resets it. Several getters save a computed default the first time they
 * find no stored value.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.elvetro.common.bup.BupConfig;

import app.support2.FileUtil;

import app.util.BukaUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Process-wide settings store backed by two places: default SharedPreferences for most flags, and
 * a properties file under the elvetro dir for local manga dirs and the app download path.
 */
public class AppPrefs {

	/**
	 * Created eagerly and returned by getInstance; the public constructor still lets callers build
	 * separate instances with their own caches.
	 */
	private static AppPrefs instance=new AppPrefs();
	
	/**
	 * Once loaded from mobNetworkDownload this is 1 or 5, unless setDownloadNetworkMode stored
	 * some other value.
	 */
	private int cachedNetworkMode=-1;//cached download network mode, -1 when not loaded
	/**
	 * An empty string means not read yet; getDownloadAppPath fills it from the file, and
	 * setDownloadAppPath fills it after a successful save.
	 */
	private String downloadAppPath="";
	/**
	 * Null until first use; a LinkedHashSet keeps insertion order when written back and collapses
	 * duplicate dirs.
	 */
	private Set<String> localMangaDirs;
	
	public AppPrefs(){
		
	}
	
	/**
	 * Default preferences looked up through the application context; most getters and toggles
	 * below use this for both reads and edits.
	 */
	private SharedPreferences getPrefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
	
	public static AppPrefs getInstance(){
		return instance;
	}
	
	/**
	 * Get local manga directories
	 * @return local manga directories
	 */
	public Set<String> getLocalMangaDirs(){
		// A missing key leaves an empty set; a malformed array stops parsing, keeping any entries
		// added before the error.
		if(localMangaDirs==null){
			localMangaDirs=new LinkedHashSet<String>();
			String json=BukaUtils.readProperty(String.format("%s/%s",PathConfig.getElvetroDir(),"config.perperties"), "localmangadirs", "");
			if(!TextUtils.isEmpty(json)){
				try {
					JSONArray array=new JSONArray(json);
					for(int i=0;i<array.length();i++){
						String dir=array.getString(i);
						localMangaDirs.add(dir);
					}					
				} catch (JSONException e) {
				}
			}
		}
		return localMangaDirs;
	}
	
	/**
	 * Set local manga directories
	 * @param dirs local manga directories
	 * @return success return true else false
	 */
	public boolean setLocalMangaDirs(Set<String> dirs){
		// Loads the set first so the field exists before its contents are replaced below.
		if(localMangaDirs==null){
			getLocalMangaDirs();
		}
		JSONStringer js=new JSONStringer();
		try {
			js.array();
			Iterator<String> iter=dirs.iterator();
			while(iter.hasNext()){
				js.value(iter.next());
			}
			js.endArray();
		} catch (JSONException e) {
		}
		String json=js.toString();
		// The cache is replaced only after the file save succeeds, so on failure the old set stays
		// both in memory and on disk.
		boolean success=BukaUtils.saveProperty(String.format("%s/%s",PathConfig.getElvetroDir(),"config.perperties"), "localmangadirs", json);
		if(success){
			if (localMangaDirs==null){
				localMangaDirs=new LinkedHashSet<String>();
			}else{
				// Clears in place instead of assigning a new set, so a caller holding the set
				// returned by getLocalMangaDirs sees the new contents.
				localMangaDirs.clear();
			}
			localMangaDirs.addAll(dirs);
		}
		return success;
	}
	
	/**
	 * The dir is added to the cache before saving, so it stays in memory even when the save fails;
	 * a dir already present is not duplicated, but the file is rewritten anyway.
	 */
	public boolean addLocalMangaDir(String dir){
		if(localMangaDirs==null){
			getLocalMangaDirs();
		}
		localMangaDirs.add(dir);
		return saveLocalMangaDirs();
	}
	

	/**
	 * Null or empty input returns false without loading or saving anything.
	 */
	public boolean removeLocalMangaDir(String dir){
		if(TextUtils.isEmpty(dir)){
			return false;
		}
		if(localMangaDirs==null){
			getLocalMangaDirs();
		}
		boolean bFound=false;
		// Removal goes through iter.remove, the only way to remove from the set while iterating
		// it.
		Iterator<String> iter=localMangaDirs.iterator();
		while(iter.hasNext()){
			String item=iter.next();
			if(dir.equals(item)){
				iter.remove();
				bFound=true;
			}
		}
		// Returns false when the dir was absent, with nothing saved, and also when the save fails,
		// with the removal kept in memory.
		if(bFound){
			return saveLocalMangaDirs();
		}else return false;
	}
	
	/**
	 * Rewrites the whole cached set as a JSON array in iteration order; returns false without
	 * writing when the set was never loaded.
	 */
	private boolean saveLocalMangaDirs(){
		if(localMangaDirs==null)return false;
		JSONStringer js=new JSONStringer();
		try {
			js.array();
			for (String item:localMangaDirs) {
				js.value(item);
			}
			js.endArray();
		} catch (JSONException e) {
		}
		String json=js.toString();
		return BukaUtils.saveProperty(String.format("%s/%s",PathConfig.getElvetroDir(),"config.perperties"), "localmangadirs", json);
	}
	
	/**
	 * Reads through the given context, while setCommentCount writes through the application
	 * context; both reach the default preferences.
	 */
	public int getCommentCount(Context context)
	{
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("commentcount", 0);
	}
	public void setCommentCount(Context context,int count)
	{
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e=prefs.edit();
		e.putInt("commentcount", count);
		e.commit();
	}
	
	public boolean isChapterAutoPayChanged(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("chapterAutoPayChanged", false);
	}
	
	public boolean isChapterAutoPay(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("chapterAutoPay", false);
	}
	
	public boolean isFirstFreeCouponTips(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("firstFreeCouponTips", true);
	}
	
	/**
	 * Maps mobNetworkOnLine true to 1 and false to 5, the same encoding getDownloadNetworkMode
	 * uses.
	 */
	public int getMobNetworkOnLineMode(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean("mobNetworkOnLine", false)?1:5;
	}
	
	/**
	 * Stored "0", also the default when absent, counts as unset. It becomes "2" when usePortMode
	 * is true or "1" otherwise, and that value is saved so later calls skip this branch. Any other
	 * stored string is returned as is.
	 */
	public String getDefReadMode(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mode=prefs.getString("defReadMode", "0");
		if(mode.equals("0")){
			boolean usePortMode=prefs.getBoolean("usePortMode", false);
			mode=usePortMode?"2":"1";
			setDefReadMode(context, mode);
		}
		return mode;
	}
	
	public void setDefReadMode(Context context,String def_mode){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e=prefs.edit();
		e.putString("defReadMode", def_mode);
		e.commit();
	}
	
	/**
	 * Defaults to true when never set.
	 */
	public boolean isRegionPopupEnabled(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean("regionpotr", true);
	}
	
	/**
	 * Get download quality; when not set, the layout type is used and saved.
	 */
	public int getDownloadQuality(Context context){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		String quality=prefs.getString("downloadquality", "");
		// An empty string means unset, so the layout type from BukaUtils is saved and returned. A
		// stored value goes through Integer.valueOf, so a non-numeric string throws
		// NumberFormatException.
		if(quality.equals("")){
			int layoutType=BukaUtils.getLayoutType(context);
			setDownloadQuality(context, layoutType);
			return layoutType;
		}else return Integer.valueOf(quality);
	}
	
	/**
	 * Same fallback as getDownloadQuality, but the key is the text of a string resource, so
	 * setDefaultQuality must look up the same resource id.
	 */
	public int getDefaultQuality(Context context){
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String quality=prefs.getString(context.getString(2131690700), "");
		if(quality.equals("")){
			int layoutType=BukaUtils.getLayoutType(context);
			setDefaultQuality(context, layoutType);
			return layoutType;
		}else return Integer.valueOf(quality);
	}
	
	/**
	 * Set download quality
	 */
	public void setDownloadQuality(Context context,int quality){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e=prefs.edit();
		// Saved as a string to match the getString read; storing an int under this key would make
		// getString throw ClassCastException.
		e.putString("downloadquality", Integer.toString(quality));
		e.commit();
	}
	
	public void setDefaultQuality(Context context,int quality){
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e=prefs.edit();
		e.putString(context.getString(2131690700), Integer.toString(quality));
		e.commit();
	}
	
	/**
	 * The file is written first and the cache is updated only on success; the path is cached as
	 * given, without the trailing-slash trim applied on load.
	 */
	public boolean setDownloadAppPath(String path){
		boolean success=BukaUtils.saveProperty(String.format("%s/%s",PathConfig.getElvetroDir(),"config.perperties"), "downloadapppath", path);
		if(success){
			downloadAppPath=path;
			return true;
		}else return false;		
	}
	
	/**
	 * Get app download path, read from the config file when not cached yet.
	 */
	public String getDownloadAppPath(){
		// An empty cache triggers a file read that defaults to the app external dir when the key
		// is missing; if the result is still empty, the next call reads the file again.
		if(downloadAppPath.equals("")){
			String appExtDir=PathConfig.getAppExternalDir();
			downloadAppPath=BukaUtils.readProperty(String.format("%s/%s",PathConfig.getElvetroDir(),"config.perperties"), "downloadapppath", appExtDir);
			downloadAppPath=FileUtil.trimTrailingSlash(downloadAppPath);
		}
		return downloadAppPath;
	}
	

	/**
	 * Returns the cached mode when set; otherwise maps mobNetworkDownload true to 1 and false to 5
	 * and caches that.
	 */
	public int getDownloadNetworkMode(Context context){
		if(cachedNetworkMode!=-1)return cachedNetworkMode;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		cachedNetworkMode=prefs.getBoolean("mobNetworkDownload", false)?1:5;
		return cachedNetworkMode;
	}
	
	/**
	 * Changes only the cached value and writes nothing, so clearCachedNetworkMode or a new
	 * instance goes back to the stored flag.
	 */
	public void setDownloadNetworkMode(int mode){
		cachedNetworkMode=mode;
	}
	
	public void clearCachedNetworkMode(){
		cachedNetworkMode=-1;
	}
	
	/**
	 * Modes below 5 store true and 5 or above store false, so any mode reads back as 1 or 5; for
	 * example, mode 3 stores true and then reads as 1. Resetting the cache first makes the next
	 * read pick up the new flag.
	 */
	public void setMobNetworkDownload(Context context,int mode){
		cachedNetworkMode=-1;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e=prefs.edit();
		e.putBoolean("mobNetworkDownload", mode<5);
		e.commit();
	}
	
	public boolean isUserAllowUsageProtocol(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("userAllowUsageProtocol_v2", false);
	}
	
	/**
	 * Written with apply, so the disk write is asynchronous, unlike the commit used by most
	 * setters here.
	 */
	public void setUserGuideGender(Context context,int userGender){
		SharedPreferences.Editor e=getPrefsEditor(context);
		e.putInt("userGuideGender", userGender);
		e.apply();		
	}
	
	public boolean isVertReadingRtl(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("vert_reading_rtl", false);
	}
	
	/**
	 * Stores 1 for right-to-left and 2 for left-to-right; 0, the absent default, means no local
	 * choice.
	 */
	public void setVertReadingRtlLocal(Context context,boolean rtl) {
		getPrefs(context).edit().putInt("vert_reading_rtl_local", rtl?1:2).commit();
	}
	
	/**
	 * A local value of 1 or 2 wins over the global flag, and 0 falls back to it; any other stored
	 * int reads as false.
	 */
	public boolean isVertReadingRtlEffective(Context context) {
		SharedPreferences prefs= getPrefs(context);
		int vertread_mode=prefs.getInt("vert_reading_rtl_local",0);
		if(vertread_mode==0)return getPrefs(context).getBoolean("vert_reading_rtl", false);
		else  return vertread_mode==1;
	}
	
	/**
	 * Flips only the global flag, so a local choice from setVertReadingRtlLocal still overrides it
	 * in isVertReadingRtlEffective.
	 */
	public void toggleVertReadingRtl(Context context) {
		boolean bOldVertReadingRtl=isVertReadingRtl(context);
		boolean bNewVertReadingRtl=!bOldVertReadingRtl;
		getPrefs(context).edit().putBoolean("vert_reading_rtl", bNewVertReadingRtl).commit();
	}
	
	public void setHorzReadMode(Context context,int mode){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e=prefs.edit();
		e.putInt("horz_read_mode", mode);
		e.commit();
	}
	
	/**
	 * Modes not allowed in the current build type fall back to 0: mode 2 in a formal version, and
	 * modes 3 and 4 otherwise. For example, a stored 3 reads as 3 in a formal version and 0 in any
	 * other.
	 */
	public int getHorzReadMode(Context context){
		SharedPreferences prefs= getPrefs(context);
		int rm=prefs.getInt("horz_read_mode", 0);
		boolean bFormalVersion = VersionType.isFormalVersion();
		if(bFormalVersion && rm == 2 || !bFormalVersion && (rm == 3 || rm == 4))return 0;
		else return rm;
	}

	public void setVertReadMode(Context context,int mode){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e=prefs.edit();
		e.putInt("vert_read_mode", mode);
		e.commit();
	}
	
	public int getVertReadMode(Context context){
		SharedPreferences prefs= getPrefs(context);		
		return prefs.getInt("vert_read_mode", 0);
	}
	
	public boolean isInTestMode(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("is_in_test_mode", false);
	}
	
	public void setUsersysBrightness(Context context,boolean useSys){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e=prefs.edit();
		e.putBoolean("usersysbrightness", useSys);
		e.commit();
	}
	
	public void setLastAutoBackup(Context context,String date)
	{
		SharedPreferences prefs=  getPrefs(context);
		SharedPreferences.Editor e=prefs.edit();
		e.putString("lastautobackup", date);
		e.commit();
	}
	
	public String getLastAutoBackup(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getString("lastautobackup","2011-06-01");
	}
	
	public long getLastCommentTime(Context context)
	{
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("lastcommenttime", 0);
	}
	
	public long getPromptOpenNotificationTime(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getLong("promptOpenNotificationTime", 0);
	}
	
	public void setLastMangaUpdateNotifyData(Context context,String data)
	{
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e=prefs.edit();
		e.putString("LastMangaUpdateNotifyData", data);
		e.commit();
	}
	
	public String getLastMangaUpdateNotifyData(Context context)	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getString("LastMangaUpdateNotifyData", "2011-06-01");
	}
	
	public boolean isDtToEnlarge(Context context) {
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("dtToEnlarge", true);
	}
	
	public void toggleDtToEnlarge(Context context) {
		SharedPreferences prefs= getPrefs(context);
		// Reads with the same default of true as isDtToEnlarge, so the first toggle stores false.
		boolean value=!prefs.getBoolean("dtToEnlarge", true);
		SharedPreferences.Editor e=getPrefs(context).edit();
		e.putBoolean("dtToEnlarge",value);
		e.commit();
	}
	
	/**
	 * Only moves the stored time forward: a ts at or below the stored one is ignored, so stored
	 * 100 and ts 90 leaves 100.
	 */
	public void setLastSystemMessageTime(Context context,long ts){
		SharedPreferences prefs= getPrefs(context);
		long olderTs=prefs.getLong("lastSystemMessageTime", 0);
		if(olderTs>=ts)return;
		
		SharedPreferences.Editor e=getPrefsEditor(context);
		e.putLong("lastSystemMessageTime",ts);
		e.apply();
	}
	
	public long getLastSystemMessageTime(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getLong("lastSystemMessageTime", 0);
	}
	
	

	/**
	 * Defaults to true when never set.
	 */
	public boolean isUserAllowAdsMessage(Context context) {
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("allowBgAd", true);
	}
	
	public boolean isClipInfo(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("clipinfo", true);
	}
	
	public void toggleClipInfo(Context context){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e = prefs.edit();
		// The default matches isClipInfo, so the first toggle stores false.
		boolean clipinfo=prefs.getBoolean("clipinfo", true);
		clipinfo=!clipinfo;
		e.putBoolean("clipinfo",clipinfo);
		e.commit();
	}
	
	public boolean isOptimizeDisplay(Context context){
		SharedPreferences prefs= getPrefs(context);
		// Defaults to on for API 21 (Lollipop) and later and off below it; toggleOptimizeDisplay
		// must use the same default.
		return prefs.getBoolean("optimize_display", Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP);
	}
	
	public void toggleOptimizeDisplay(Context context){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e = prefs.edit();
		boolean optimizeDisplay=prefs.getBoolean("optimize_display", Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP);
		optimizeDisplay=!optimizeDisplay;
		// BupConfig receives the new value in the same call, before the preference is committed.
		BupConfig.applyArgb8888(optimizeDisplay);
		e.putBoolean("optimize_display",optimizeDisplay);
		e.commit();
	}
	
	public boolean isImmersiveMode(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("use_immersive_mode", false);
	}
	
	public void toggleImmersiveMode(Context context){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e = prefs.edit();
		// The default matches isImmersiveMode, so the first toggle stores true.
		boolean immersiveMode=prefs.getBoolean("use_immersive_mode", false);
		immersiveMode=!immersiveMode;
		e.putBoolean("use_immersive_mode",immersiveMode);
		e.commit();
	}

	
	public boolean isReverseLandscape(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("ReverseLandscape", true);
	}
	
	public void toggleReverseLandscape(Context context){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e = prefs.edit();
		// The default matches isReverseLandscape, so the first toggle stores false.
		boolean reverse=prefs.getBoolean("ReverseLandscape", true);
		reverse=!reverse;
		e.putBoolean("ReverseLandscape",reverse);
		e.commit();
	}
	
	public boolean isVolumeKey(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("VolumeKey", false);
	}
	
	public void toggleVolumeKey(Context context){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e = prefs.edit();
		boolean enable=prefs.getBoolean("VolumeKey", false);
		enable=!enable;
		e.putBoolean("VolumeKey",enable);
		e.commit();
	}
	
	/**
	 * Counts up from 0 when unset; the read and the edit come from separate lookups of the default
	 * preferences.
	 */
	public void incrementRequestPermissionsTimes(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e=getPrefsEditor(context);
		int times = prefs.getInt("request_permissions_times", 0);
		e.putInt("request_permissions_times", times + 1);
		e.apply();
	}

	public int getRequestPermissionsTimes(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("request_permissions_times", 0);
	}

	public boolean isGameTabEnabled(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("gametab1", true);
	}

	public void setFlipInfoCount(Context context, int count){
		SharedPreferences prefs= getPrefs(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("flip_info_count", count);
		e.commit();
	}
	
	public int getFlipInfoCount(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("flip_info_count", 0);
	}

	/**
	 * Removes four keys for each id in one commit; for example, id 42 removes "42_1", "42_3",
	 * "42_2" and "42_4". An empty array commits with no change.
	 */
	public void clearDownloadFlags(Context context,int[] mangaIds){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e = prefs.edit();
		for (int i=0;i<mangaIds.length;i++){
			e.remove(String.format("%d%s", new Object[]{mangaIds[i],"_1"}));
			e.remove(String.format("%d%s", new Object[]{mangaIds[i],"_3"}));
			e.remove(String.format("%d%s", new Object[]{mangaIds[i],"_2"}));
			e.remove(String.format("%d%s", new Object[]{mangaIds[i],"_4"}));
		}
		e.commit();
	}

	public void setLastImageReadMode(Context context, int mode){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("last_image_read_mode", mode);
		e.commit();
	}
	
	public int getLastImageReadMode(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("last_image_read_mode", 0);
	}
	
	public int getUserGuideGender(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("userGuideGender", 1);
	}
	
	public String getUserGuideAge(Context context)
	{
		SharedPreferences prefs= getPrefs(context);
		return prefs.getString("userGuideAge", "");
	}
	
	public int getPendingCount(){
		return pendingCount;
	}
	
	public void setPendingCount(int aPendingCount){
		pendingCount=aPendingCount;
	}
	/**
	 * Kept only in memory on this instance and starts at 0; nothing here stores it in preferences.
	 */
	private int pendingCount=0;
	
	/**
	 * Uses one key per goods id; for example, gid 7 writes physical_goods_tips_7.
	 */
	public void setPhysicalGoodsTips(Context context,int gid,boolean showInfo){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor e=prefs.edit();
		e.putBoolean("physical_goods_tips_"+gid, showInfo);
		e.commit();
	}
	
	public void setGoodsLastOpenTime(Context context,long ts){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e=prefs.edit();
		e.putLong("goods_last_open_time", ts);
		e.commit();
	}
	
	/**
	 * Returns -1 when no order was stored.
	 */
	public int getMangaDetailOrder(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("mangaDetailOrder", -1);
	}

	public int getReadedVedioCount(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("readedVedioCount", 0);
	}
	
	public String getPushToken(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getString("push_token", "");
	}
	
	public int getPushPlatform(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("pushPlatform", 0);
	}
	
	public boolean isIndexIsMangaFlow(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("indexIsMangaFlow", false);
	}
	
	public int getMainUserRecommendPage(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("main_user_recommend_page", 0);
	}
	
	public int getMainRecommendLastPosition(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getInt("main_recommend_last_position",0);
	}
	
	/**
	 * Uses the given context directly, unlike getPrefs; callers must call commit or apply on the
	 * returned editor themselves.
	 */
	public SharedPreferences.Editor getPrefsEditor(Context context) {
		SharedPreferences prefs=  PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.edit();
	}
	
	public String getPhoneNumber(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getString("phone_number", "");
	}
	
	public boolean isHadReadEditHint(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("had_read_edit_hint", false);
	}
	
	public void setHadReadEditHint(Context context,boolean hadReadEditHint){
		SharedPreferences prefs= getPrefs(context);
		prefs.edit().putBoolean("had_read_edit_hint", hadReadEditHint).commit();
	}
	
	public boolean isHasShownNewUserGuide(Context context){
		SharedPreferences prefs= getPrefs(context);
		return prefs.getBoolean("hasShownNewUserGuide", false);
	}

	/**
	 * Splits the stored string on '#', so "a#b" gives [a, b], and a key that contains '#' comes
	 * back as several keys. Empty storage gives an empty, mutable list.
	 */
	public List<String> getSearchHistoryKeys(Context context){
		List<String> ret=new LinkedList<String>();
		SharedPreferences prefs= getPrefs(context);
		String res=prefs.getString("search_history_keys", "");
		if(!TextUtils.isEmpty(res)){//搜索历史
			String[] keys=res.split("#");
			Collections.addAll(ret, keys);
			return ret;
		}
		return ret;
	}
	
	/**
	 * Joins the keys with '#' in list order, so [a, b, c] gives "a#b#c"; a null or empty list
	 * stores an empty string, which getSearchHistoryKeys reads back as an empty list.
	 */
	public void setSearchHistoryKeys(Context context,List<String> historyKeys){
		String keysString="";
		if(historyKeys!=null&&!historyKeys.isEmpty()){
			StringBuilder sp=new StringBuilder(historyKeys.get(0));
			for(int i=1;i<historyKeys.size();i++){
				sp.append("#");
				sp.append(historyKeys.get(i));
			}
			keysString=sp.toString();
		}
		SharedPreferences.Editor e=getPrefsEditor(context);
		e.putString("search_history_keys", keysString).commit();
		
	}
}
