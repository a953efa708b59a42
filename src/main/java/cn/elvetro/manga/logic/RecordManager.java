/*
 * Keeps reading-progress records in a plain text file, one comma-separated line per manga (manga
 * id, volume id, page, name, state). parseRecord reads these lines, and writeRecords or
 * updateRecord writes them. saveDailyRecords copies that file into a dated .rec backup at most
 * once per calendar day, pruning older backups first, and keeps the last backup date in AppPrefs.
 * resolveImageMode and its helpers combine a packed mode value with reading preferences, build
 * type and screen size into one reading-mode number; a value of 0 means unset and triggers a
 * fallback. handleUri maps buka-scheme links onto screens and reads referral data from an optional
 * Bundle that uses the same keys openWithReferBundle writes.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityArticleCenter;
import cn.elvetro.manga.download.activity.ActivityArticleDetail;
import cn.elvetro.manga.download.activity.ActivityBukaWallet;
import cn.elvetro.manga.download.activity.ActivityGallery;
import cn.elvetro.manga.download.activity.ActivityGameCenter;
import cn.elvetro.manga.download.activity.ActivitySearch;
import cn.elvetro.manga.download.activity.ActivityShare;
import cn.elvetro.manga.download.activity.ActivitySystemMessage;
import cn.elvetro.manga.download.activity.ActivityTagList;
import cn.elvetro.manga.download.activity.ActivityTopicDetail;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.download.activity.ActivityVipTasks;
import cn.elvetro.manga.ui.ActivityAppCategory;
import cn.elvetro.manga.ui.ActivityGameGift;
import cn.elvetro.manga.ui.ActivityGoodsList;

import app.util.BukaUtils;
import app.support2.FileUtil;
import app.support2.ScreenUtil;

import ui.ActivityLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecordManager {

    public static void saveDailyRecords(Context context) {
        // 自动备份,同一天仅允许备份一次
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The stored value is compared as a yyyy-MM-dd string, so a second call on the same day
        // returns before touching any file. The date is saved only after a successful write below,
        // so an empty or failed backup is retried on the next call that day.
        String backupDate = AppPrefs.getInstance().getLastAutoBackup(context);
        String currentDate = df.format(new Date()).toString();
        if (currentDate.equals(backupDate)) {
            return;
        }

        File dirFile = new File(PathConfig.getBackupDir());
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] backups = dirFile.listFiles();
            if (backups != null && backups.length != 0) {
                // Only the first BACKUP_COUNT .rec files in FileDateComparator order survive. With
                // 7 such files the loop runs with index 7 and 6 and deletes list entries 6 and 5.
                // Files without the .rec suffix are never deleted.
                Arrays.sort(backups, new FileDateComparator());
                final int BACKUP_COUNT = 5;
                ArrayList<File> backupList = new ArrayList<File>();
                for (File file : backups) {
                    if (file.getName().endsWith(".rec")) {
                        backupList.add(file);
                    }
                }

                int count = backupList.size();
                // Pruning happens before today's file is written, so six .rec files can exist once
                // the new backup lands.
                for (int index = count; index > BACKUP_COUNT; --index) {
                    FileUtil.deletePath(backupList.get(index - 1).getPath());
                }
            }
        }

        String toBackup = PathConfig.getReadingRecordFile();
        // The backup directory string and the file name are joined directly, with no separator
        // added.
        String backupFile = PathConfig.getBackupDir() + currentDate + ".rec";

        //备份
        ArrayList<ReadProgress> recordList = readRecords(toBackup);
        // readRecords returns null for a missing, unreadable or empty record file. In that case no
        // backup is written and the date stays unsaved.
        if (recordList != null && recordList.size() != 0) {
            if (writeRecords(backupFile, recordList)) {
                AppPrefs.getInstance().setLastAutoBackup(context, currentDate);
            }
        }
    }

    /**
     * Returns null rather than an empty list both for an empty path and when no line parses, so
     * callers must null-check. An IOException part-way through is swallowed, and any records
     * parsed before it are still returned.
     */
    public static ArrayList<ReadProgress> readRecords(String recordFile) {
        ArrayList<ReadProgress> recordList = new ArrayList<ReadProgress>();
        if (recordFile.equals("")) {
            return null;
        }
        
        try {
            BufferedReader reader = new BufferedReader(new FileReader(recordFile));
            String strLine = "";
            while ((strLine = reader.readLine()) != null) {
                // Lines holding just "0" and blank lines are skipped; other lines that parseRecord
                // rejects are dropped silently.
                if (strLine.equals("0") || strLine.equals("")) {
                    continue;
                }

                ReadProgress record = parseRecord(new String(strLine.getBytes()));
                if (record != null) {
                    recordList.add(record);
                }
            }

            reader.close();
            reader = null;
        } catch (IOException e) {
        }

        if (recordList.size() < 1) {
            return null;
        }

        return recordList;
    }
    
    /**
     *  过滤当前版本不支持的模式
     */
    private static int normalizeMode(int nMode) {
        // Zero stands for no usable mode, and callers that get 0 fall back to preferences or
        // screen size. In a formal build 1 becomes 0 and 7 passes through; otherwise 7 and 8
        // become 0 and 1 passes through.
        if (VersionType.isFormalVersion()) {
            if (nMode == 1) {
                return 0;
            }
        } else if (nMode == 7 || nMode == 8) {
            return 0;
        }

        return nMode;
    }

	/*
	 * 高16bit为竖屏方式,低16bit横屏方式
	 */
    public static int resolveImageMode(int modeValue, Context context) {
        // Example: 0x00090005 gives vertMode 9 and horzMode 5. horzMode wins, and because vertMode
        // is 9 the result becomes 9. Both halves are masked to 0..65535, so neither can be
        // negative.
        int vertMode = (modeValue >> 16) & 0xffff;
        vertMode = normalizeMode(vertMode);

        int horzMode = modeValue & 0xffff;
        horzMode = normalizeMode(horzMode);

        int orientation;
        // A positive horizontal half takes precedence over the vertical one. 90 means use the
        // vertical reading preference via getLayoutMode, and 91 the horizontal one via
        // getPageMode. Each falls back to a mode derived from vertMode when the preference gives
        // 0, and the substituted value is not passed through normalizeMode again.
        if (horzMode > 0) {
            if (horzMode == 90) {
                horzMode = getLayoutMode(context);
                if (horzMode == 0) {
                    horzMode = normalizeType(vertMode);
                }
            } else if (horzMode == 91) {
                horzMode = getPageMode(context);
                if (horzMode == 0) {
                    horzMode = adjustMode(context, vertMode);
                }
            }

            orientation = horzMode;
            // A vertical half of 9 turns horizontal mode 5 into 9 and mode 2 into 92; other
            // horizontal modes stand as they are.
            if (vertMode == 9) {
                if (horzMode == 5) {
                    orientation = 9;
                } else if (horzMode == 2) {
                    orientation = 92;
                }
            }
        } else {
            orientation = vertMode;
            // vertMode can only be 0 here, so normalizeType yields 9 and adjustMode yields its
            // screen-based default. Default read mode "2" or "3" selects the layout or page
            // preference; any other value leaves mode at 0.
            if (vertMode <= 0) {
                String defaultMode = AppPrefs.getInstance().getDefReadMode(context);
                int mode = 0;
                if (defaultMode.equals("2")) {
                    mode = getLayoutMode(context);
                    if (mode == 0) {
                        mode = normalizeType(vertMode);
                    }
                } else if (defaultMode.equals("3")) {
                    mode = getPageMode(context);
                    if (mode == 0) {
                        mode = adjustMode(context, vertMode);
                    }
                }

                // Example: default mode "3", page preference 0, non-formal build, 720x1280
                // display. adjustMode returns 92, normalizeMode keeps it, and 92 is returned.
                mode = normalizeMode(mode);
                if (mode > 0) {
                    orientation = mode;
                } else {
                    // Last fallback when no preference gives a mode: tablets get 9 and formal
                    // builds 8. Other devices get 9 if the longer display side is at least 800
                    // pixels, otherwise 1.
                    int screenWidth;
                    orientation = 1;
                    screenWidth = Math.max(ScreenUtil.getDisplayWidth(context),
                            ScreenUtil.getDisplayHeight(context));
                    if (ScreenUtil.isTablet(context)) {
                        orientation = 9;
                    } else if (VersionType.isFormalVersion()) {
                        orientation = 8;
                    } else {
                        if (screenWidth >= 800) {
                            orientation = 9;
                        }
                    }
                }
            }
        }

        return orientation;
    }
    
    public static int getPageMode(Context context) {
        // Maps the stored horizontal reading style to a mode number, using a different table per
        // build type. An unmapped style returns 0, so the caller substitutes adjustMode.
        int nStyle = AppPrefs.getInstance().getHorzReadMode(context);
        if (VersionType.isFormalVersion()) {
            if (nStyle == 3) {
                return 7;
            } else if (nStyle == 4) {
                return 8;
            } else if (nStyle == 1) {
                return 2;
            }
        } else {
            if (nStyle == 2) {
                return 1;
            } else if (nStyle == 1) {
                return 2;
            }
        }
        return 0;
    }

    public static int getLayoutMode(Context context) {
        // Styles 1, 2 and 3 map to modes 3, 6 and 5; anything else gives 0, which callers replace
        // through normalizeType.
        int nStyle = AppPrefs.getInstance().getVertReadMode(context);
        if (nStyle == 1) {
            return 3;
        } else if (nStyle == 2) {
            return 6;
        } else if (nStyle == 3) {
            return 5;
        }
        return 0;
    }
    
    public static int adjustMode(Context context, int mode) {
        int orientation = mode;
        // && binds tighter than ||, so a mode is kept only when it is 2, 4, 7 or 8 in a formal
        // build, or 1 in other builds. Every other value, including 0 and negatives, is replaced.
        if (mode <= 0 ||
            mode != 2 &&
            mode != 4 &&
            (VersionType.isFormalVersion() ? (mode != 7 && mode != 8) : mode != 1)) {
            if (VersionType.isFormalVersion()) {
                orientation = 8;
            } else {
                // orientation briefly holds the longer display side in pixels before becoming a
                // mode: 1280 gives 92, 720 gives 1.
                orientation = Math.max(ScreenUtil.getDisplayWidth(context),
                        ScreenUtil.getDisplayHeight(context));
                orientation = orientation >= 800 ? 92 : 1;
            }
        }
        return orientation;
    }
    
    /**
     * 验证格式,分解出阅读的信息
     */
    private static ReadProgress parseRecord(String buf) {
        // Returns null for any line it cannot parse, and readRecords drops such lines.
        if (buf.equals("")) {
            return null;
        }
        // String.split drops trailing empty fields, so "12,3,45,," yields three fields, an empty
        // name and state 0.
        String[] tmp = buf.split(",");

        int resInfo[] = new int[5];
        for (int i = 0; i < resInfo.length; ++i) {
            resInfo[i] = 0;
        }
        String mangaName = "";

        // Accepts 3 to 5 fields. Example: "12,3,45,One，Two,1" becomes manga 12, volume 3, page 45,
        // name "One,Two", state 1. Six or more fields reject the line.
        if (tmp != null && (tmp.length >= 3 && tmp.length <= 5)) {
            try {
                resInfo[0] = Integer.valueOf(tmp[0]); // Manga ID
                resInfo[1] = Integer.valueOf(tmp[1]); // Volume ID
                resInfo[2] = Integer.valueOf(tmp[2]); // Page ID

                if (tmp.length >= 4 && !TextUtils.isEmpty(tmp[3])) {
                    // Reverses the full-width comma substitution that writeRecords and
                    // updateRecord apply, restoring the name's original commas.
                    mangaName = tmp[3].replace("，", ",");
                }

                if (tmp.length >= 5 && !TextUtils.isEmpty(tmp[4])) {
                    resInfo[4] = Integer.valueOf(tmp[4]);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }

        return new ReadProgress(resInfo[0], mangaName, resInfo[1], resInfo[2], resInfo[4]);
    }

    public static int normalizeType(int v) {
        // Keeps the layout modes 3, 5 and 6 and turns every other value, including 0, into 9.
        return v == 3 || v == 5 || v == 6 ? v : 9;
    }

    public static int getScreenValue(Context context, int value) {
        int screenValue = 0;

        // Zero or negative input returns 0. A value with its top bit set is negative, so the
        // fourth byte can only be read while it is below 0x80.
        if (value > 0) {
            DisplayMetrics dm = ScreenUtil.getDisplayMetrics2(context);
            int maxDim = Math.max(dm.widthPixels, dm.heightPixels);

            int category = 0;
            // Tablet is tested first, so a tablet always reads the highest byte whatever its pixel
            // size. Phones split at 800 and 480 pixels of longer side.
            if (ScreenUtil.isTablet(context)) {
                category = 4;
            } else if (maxDim >= 800) {
                category = 3;
            } else if (maxDim >= 480) {
                category = 2;
            } else {
                category = 1;
            }
            // 每种屏幕分类占8bit
            if (category >= 1 && category <= 4) {
                // Example: value 0x04030201 on a phone whose longer side is 1280 gives category 3,
                // a shift of 16 and result 3. Category is always 1 to 4 here, so the range check
                // never skips.
                screenValue = (value >> (8 * (category - 1))) & 0x000000FF;
            }
        }

        return screenValue;
    }

    public static boolean updateRecord(String filename, ReadProgress info, int mode) {
        boolean bRet = false;
        // Uses the same line layout as writeRecords, so lines written here are read back by
        // parseRecord.
        String strRecord = String.format(
				"%d,%d,%d,%s,%d\n",
				info.mangaId, info.volumeId, info.page, info.name.replace(",", "，"), info.state);
        // The id is matched with a trailing comma, so id 12 does not match a line starting with
        // 123.
        String strTmp = String.format("%d", info.mangaId);
        // Nothing is read or written unless FileUtil.isPathValid accepts the path; otherwise the
        // method returns false.
        if (FileUtil.isPathValid(filename)) {
            StringBuilder result = new StringBuilder();
            try {
                FileReader fr = new FileReader(filename);
                BufferedReader br = new BufferedReader(fr);
                String record;

                // mode 1 puts the new record at the top and drops every old line for this manga.
                // mode 0 replaces each old line in place and adds nothing if the manga is absent.
                // Any other mode only removes the manga's lines.
                if (mode == 1) {
                    result.append(strRecord);
                }
                while ((record = br.readLine()) != null) {
                    if (record.startsWith(strTmp + ",")) {
                        if (mode == 0) {
                            result.append(strRecord);
                        }
                        continue;
					}

					result.append(record);
					result.append("\n");
				}

				br.close();
				fr.close();

				// The whole file is rewritten from the buffer, with every kept line ending in
				// "\n". True is returned only when reading and writing both finish without an
				// IOException.
				FileWriter fw = new FileWriter(filename);
				fw.write(result.toString(), 0, result.length());
				fw.flush();
				fw.close();

				bRet = true;
			} catch (IOException e) {
			}
        }

        return bRet;
    }

    public static boolean writeRecords(String filename, ArrayList<ReadProgress> infoes) {
        StringBuilder buf = new StringBuilder();
        String line;
        // db format: mangaid,vid,page,name,state
        // app format: mangaid,name,vid,page,state
        for (ReadProgress info : infoes) {
            // Names have ASCII commas swapped for full-width ones, so a name never splits into
            // extra fields on reading.
            line = String.format("%d,%d,%d,%s,%d\n",
									info.mangaId,
									info.volumeId,
									info.page,
									info.name.replace(",", "，"),
									info.state);
            buf.append(line);
		}

		// Returns whatever FileUtil.writeFile reports; an empty list produces an empty string,
		// which is still passed on.
		return FileUtil.writeFile(filename, buf.toString());
    }

    /**
     * 解析buka://链接并打开对应页面,包括网页,商品,推荐列表等等.
     */
    public static void handleUri(Context context, String strUri, Bundle bundle) {
        // strUri must parse with scheme exactly "buka" and a non-empty host; anything else returns
        // without starting anything.
        if (context == null || TextUtils.isEmpty(strUri)) {
            return;
        }

        Uri uri = Uri.parse(strUri);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(scheme) || !scheme.equals("buka") || TextUtils.isEmpty(host)) {
            return;
        }
        int act = 0;
        String text = "";
        String title = "";
        String[] imgList = null;
        // Referral data comes from the optional bundle under "refer", "refer_param", "title" and
        // "pics"; the first three match the keys openWithReferBundle writes. Without a bundle they
        // default to 0 and empty strings.
        if (bundle != null) {
            act = bundle.getInt("refer", 0);
            text = bundle.getString("refer_param", "");
            title = bundle.getString("title", "");
            imgList = bundle.getStringArray("pics");

        }
        // Each host selects one screen from its query parameters, and unknown hosts do nothing.
        // Nothing follows the switch, so return and break end the call the same way. Failed number
        // parsing is caught per case, so a bad id opens nothing.
        switch (host) {
            case "manga":
                String mangaStrId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(mangaStrId)) {
                    try {
                        int nId = Integer.valueOf(mangaStrId);
                        BukaUtils.openMangaDetailById(context, nId, act, text);
                    } catch (NumberFormatException e) {
                    }
                }
                break;
            case "detail": {
                List<String> uriparamlist = uri.getPathSegments();
                if (uriparamlist.size() >= 2 && uriparamlist.get(0).equals("manga")) {
                    try {
                        BukaUtils.openMangaDetailById(context, Integer.valueOf(uriparamlist.get(1)),
                                act, text);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case "gallery":
                String strId = uri.getQueryParameter("id");
                String strImgUrl = uri.getQueryParameter("src");
                if (TextUtils.isEmpty(strId)) {
                    return;
                }
                try {
                    int galleryId = Integer.valueOf(strId);
                    ArrayList<String> imgurlList = new ArrayList<>();
                    // Image URLs from the bundle take precedence; otherwise the single src
                    // parameter is used, and it is added even when absent.
                    if (imgList != null && imgList.length > 0) {
                        Collections.addAll(imgurlList, imgList);
                    } else {
                        imgurlList.add(strImgUrl);
                    }
                    ActivityGallery.start(context, galleryId, imgurlList, title);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "goods":
                String clsId = uri.getQueryParameter("clsid");
                String goodsId = uri.getQueryParameter("gid");
                // Both clsid and gid must be present and numeric before ContentLauncher receives
                // them.
                if (TextUtils.isEmpty(clsId) || TextUtils.isEmpty(goodsId)) {
                    return;
                }
                try {
                    int clsID = Integer.valueOf(clsId);
                    int goodsID = Integer.valueOf(goodsId);
                    ContentLauncher contentLauncher = new ContentLauncher(context);
                    contentLauncher.launch(clsID, goodsID, act, text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "register":
                // Users who are already logged in are not sent to the login screen; otherwise it
                // opens with the register flag set.
                if (UserManager.getInstance().isLoginValid()) {
                    return;
                }
                Intent userLoginIntent = new Intent(context, ActivityUserLogin.class);
                userLoginIntent.putExtra("key_start_for_register", true);
                context.startActivity(userLoginIntent);
                break;
            case "app":
                String appStrId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(appStrId)) {
                    return;
                }
                try {
                    int appId = Integer.valueOf(appStrId);
                    BukaUtils.openAppDetail(context, appId, act, text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "applist":
                String typeStrId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(typeStrId)) {
                    return;
                }
                try {
                    int type = Integer.valueOf(typeStrId);
                    Intent intent = new Intent(context, ActivityAppCategory.class);
                    intent.putExtra("clsid", type);
                    context.startActivity(intent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "gift":
                String giftStrId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(giftStrId)) {
                    return;
                }
                try {
                    int giftId = Integer.valueOf(giftStrId);
                    Intent giftIntent = new Intent(context, ActivityGameGift.class);
                    giftIntent.putExtra("giftid", giftId);
                    context.startActivity(giftIntent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "wallet":
                //钱包
                ActivityLauncher.startActivity(context, ActivityBukaWallet.class);
                break;
            case "recommendmore":
                // No emptiness check here, so a missing id reaches Integer.valueOf as null and
                // throws NumberFormatException. The catch below then skips opening the list;
                // viptasks and vip behave the same way.
                String itemStrId = uri.getQueryParameter("id");
                String itemtitle = uri.getQueryParameter("title");
                try {
                    int id = Integer.valueOf(itemStrId);
                    BukaUtils.openRecommendList(context, id, itemtitle, act, text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "viptasks":
                String vipid = uri.getQueryParameter("id");
                try {
                    int id = Integer.valueOf(vipid);
                    Intent vipTaskIntent = new Intent(context, ActivityVipTasks.class);
                    vipTaskIntent.putExtra("id", id);
                    context.startActivity(vipTaskIntent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "vip":
                String vipid2 = uri.getQueryParameter("id");
                try {
                    int id = Integer.valueOf(vipid2);
                    Intent vipIntent = new Intent(context, ActivityVip.class);
                    vipIntent.putExtra("id", id);
                    context.startActivity(vipIntent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "gamecenter":
                ActivityGameCenter.start(context);
                break;
            case "goodscenter":
                //商品中心
                ActivityLauncher.startActivity(context, ActivityGoodsList.class);
                break;
            case "animated":
                String id = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(id)) {
                    try {
                        ActivityAnimatedManga.start2(context, Integer.valueOf(id), act, text);
                    } catch (NumberFormatException e) {
                    }
                }
                break;
            case "topic":
                String topicid = uri.getQueryParameter("id");
                String topicTitle = uri.getQueryParameter("title");
                // Both id and title are required, so a topic link without a title opens nothing.
                if (TextUtils.isEmpty(topicid) || TextUtils.isEmpty(topicTitle)) {
                    return;
                }
                int nid = 0;
                try {
                    nid = Integer.valueOf(topicid);
                    Intent topicDetailIntent = new Intent(context, ActivityTopicDetail.class);
                    topicDetailIntent.putExtra("key_pid", nid);
                    topicDetailIntent.putExtra("key_title", topicTitle);
                    context.startActivity(topicDetailIntent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "h5":
                String showUrl = uri.getQueryParameter("url");
                String showTitle = uri.getQueryParameter("title");
                if (TextUtils.isEmpty(showUrl)) {
                    return;
                }
                try {
                    BukaUtils.openWebPage(context, showUrl, showTitle);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "share":
                String shareTitle = uri.getQueryParameter("title");
                String shareText = uri.getQueryParameter("text");
                String shareImg = uri.getQueryParameter("image");
                String shareUrl = uri.getQueryParameter("url");
                // Missing share parameters are passed on as null.
                ActivityShare.start(context, 63,
                        shareTitle, shareText, shareImg, shareUrl);
                break;
            case "group":
                String url = uri.getQueryParameter("fun");
                String param = uri.getQueryParameter("param");
                String etitle = uri.getQueryParameter("title");
                String supportsort = uri.getQueryParameter("supportsort");
                // All four parameters are required, and fun and supportsort must parse as
                // integers.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)
                        || TextUtils.isEmpty(etitle) || TextUtils.isEmpty(supportsort)) {
                    return;
                }
                try {
                    BukaUtils.openCategory(context, Integer.valueOf(url),
                            param, etitle, Integer.valueOf(supportsort));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "url":
                String openUrl = uri.getQueryParameter("url");
                if (TextUtils.isEmpty(openUrl)) {
                    return;
                }
                try {
                    BukaUtils.openUrl(context, openUrl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "sysmsgcenter":
                ActivityLauncher.startActivity(context, ActivitySystemMessage.class);
                break;
            case "downloadfile":
                String downloadUrl = uri.getQueryParameter("url");
                String fileName = uri.getQueryParameter("name");
                // url and name are passed unchecked and may be null when absent; the same holds
                // for data in sendnotification.
                BukaUtils.startBackgroundTask(context, downloadUrl, fileName);
                break;
            case "sendnotification":
                String data = uri.getQueryParameter("data");
                BukaUtils.handleMessage(context, data);
                break;
            case "search":
                ActivityLauncher.startActivity(context, ActivitySearch.class);
                break;
            case "articlecenter":
                ActivityArticleCenter.start(context);
                break;
            case "article":
                String articleid = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(articleid)) {
                    return;
                }
                try {
                    ActivityArticleDetail.start3(context, Integer.valueOf(articleid), act, text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "articlelist":
                String tag = uri.getQueryParameter("tag");
                if (TextUtils.isEmpty(tag)) {
                    return;
                }
                // tag is passed on as a string, not parsed.
                ActivityTagList.start(context, tag, act, text);
                break;
        }
    }

    public static void openWithReferBundle(Context context, int func, String param, int refer,
            String refer_param, String title, int supportSort) {
        // Stores the referral values under the keys handleUri reads from its bundle, plus
        // "support_sort", which handleUri does not read. The bundle then goes to
        // BukaUtils.dispatchLinkAction along with func and param.
        Bundle bundle = new Bundle();
        bundle.putInt("refer", refer);
        bundle.putString("refer_param", refer_param);
        bundle.putString("title", title);
        bundle.putInt("support_sort", supportSort);
        BukaUtils.dispatchLinkAction(context, func, param, bundle);
    }
}
