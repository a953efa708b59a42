/*
 * Shows one manga's details in a window sized to the screen, with info, comment and contribution
 * pages, and lets the user read, collect or batch-download chapters. onCreate fills the views from
 * intent extras and starts a ChapterOrderLoader, whose callbacks feed applyMangaDetail. That
 * method groups the chapter links and binds the download service. chapterStates holds each
 * chapter's download status, fed by DownloadInfoDb and by service callbacks, and decides what a
 * chapter tap does. Select mode gathers ids in selectedChapters; the download button checks
 * storage and sizes and asks for a quality, then onSufficient queues the tasks. Side panels are
 * stacked as fragments in right_content.
 */
package cn.elvetro.manga.ui.hd;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.cache.ComicLibrary;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.NameValue2;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.service.DownloadCallback;
import cn.elvetro.manga.service.DownloadManager;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.ActivityBukaReader;
import cn.elvetro.manga.ui.DownloadQualityDialog;
import cn.elvetro.manga.ui.MultiChoiceDialogBuilder;
import cn.elvetro.manga.ui.SingleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class HDActivityMangaDetail extends BukaHDBaseFragmentActivity implements ChapterOrderLoader.ChapterOrderListener,
        View.OnClickListener, DownloadQualityDialog.QualityCallback, HDViewMamgaInfo.InfoCallback,
        ViewBukaViewPager.OnPageSelectedListener {
    /**
     * Quality values in the order the choice dialog shows them: row 0 (photo) maps to mode 1 and
     * row 1 (smooth) maps to mode 0. The download flow and ReadModeHandler translate dialog
     * positions through this array.
     */
    private static final int[] readModeValues = new int[]{1, 0};
    /**
     * Last orientation seen; onConfigurationChanged compares the new configuration against it so
     * the window is resized only when the orientation really changes.
     */
    private int orientation;
    private LinearLayout headerView;
    private LinearLayout headerLayout;
    private LinearLayout statusLayout;
    private RelativeLayout contentLayout;
    private TextView summaryText;
    private ImageView expandIcon;
    private Button collectButton;
    private Button continueButton;
    private Button selectButton;
    private Button cancelSelectButton;
    Button downloadButton;
    private Button selectAllButton;
    /**
     * Whether the manga is in the user's library; addToCollection sets it before the result is
     * known, and onResume re-reads it from the local list.
     */
    private boolean collected = false;
    /**
     * Chapter that the continue button opens when there is no reading history. applyMangaDetail
     * picks it; it stays 0 until a detail with chapter links arrives.
     */
    private int defaultChapterId = 0;
    ChapterGroup volumeGroup;
    ChapterGroup seriesGroup;
    ChapterGroup otherGroup;
    /**
     * Groups shown by the info view, rebuilt on every applyMangaDetail. Only non-empty groups are
     * added, always in the order volumes, series, specials.
     */
    private ArrayList<ChapterGroup> groups = new ArrayList<ChapterGroup>();
    private ChapterOrderLoader loadTask = null;
    private MangaInfo2 mangaDetail;
    /**
     * True once the chapter order has been saved for this manga. It lets applyMangaDetail with
     * userOrder skip the save after a successful one.
     */
    private boolean synced = false;
    private int mangaId = 0;
    /**
     * Copied from mangaDetail.readMode in applyMangaDetail and passed as the extra value in
     * history and favorite records.
     */
    private int chapterId = -1;
    private boolean summaryExpanded = false;
    private FragmentPostComment commentFragment;
    private PostCommentHandler postCommentHandler;
    private String mangaName = "";
    private String coverUrl = "";
    private String folderName = "";
    private int sourceId = 0;
    private String sourceTitle = "";
    /**
     * -1 means no reading history. onResume fills this id and the name below from the local
     * history record, but only when that record's chapterId is non-zero.
     */
    private int lastChapterId = -1;
    private String lastChapterName = "";
    /**
     * Blocks further reader launches once openReader has passed its guards; onResume clears it
     * when the user comes back.
     */
    private boolean opening = false;
    /**
     * Maps chapterId to download status, and an absent id counts as status 0. Download callbacks
     * write 2 and 3 here; refreshChapterStates reloads everything else from DownloadInfoDb.
     */
    private HashMap<Integer, Integer> chapterStates = new HashMap<Integer, Integer>();
    private HashSet<Integer> selectedChapters = new HashSet<Integer>();
    private boolean selectMode = false;
    /**
     * Number of chapters with status 0 at the moment select mode was entered. The select-all
     * button compares the selection size against it.
     */
    private int selectableCount = 0;
    /**
     * View ids shown one at a time by onPageSelected, where the array index equals the page
     * number.
     */
    public static final int[] indicatorIds;
    private View[] indicatorViews;
    /**
     * Non-null only while the service connection holds a bound service; onSufficient skips the
     * batch download while it is null.
     */
    private DownloadService downloadService = null;
    private MangaServiceConnection serviceConnection;
    private DownloadEventHandler downloadEventHandler = new DownloadEventHandler();
    /**
     * Download quality, loaded from AppPrefs in onCreate and written back by setReadMode only when
     * it changes.
     */
    private int readMode = 1;
    private UserCenterHandler userCenterHandler = new UserCenterHandler();
    private CommentActionHandler commentActionHandler = new CommentActionHandler();
    private SubCommentHandler subCommentHandler = new SubCommentHandler();
    private MangaClickHandler mangaClickHandler = new MangaClickHandler();

    private HDViewBukaDetailViewPager viewPager;
    private HDViewMamgaInfo infoView;
    private HDViewMangaMainCommentList mainCommentList;
    private HDViewMangaContributionList contributionList;
    private HDViewLoadingBox loadingBox;

    /**
     * Derives the window size from the screen. The base is the display height minus the status bar
     * in landscape, or the display width in portrait, raised to at least 450dp. The base is scaled
     * by 0.8 and the height is 1.4 times that width; in landscape the two are swapped so the long
     * side lies across. Example, with 450dp smaller than the base: portrait width 1080 gives 864 x
     * 1209; a landscape height of 1080 with a 48px bar gives 1032, then 825, so the window is 1155
     * wide and 825 high.
     */
    private void resizeWindow() {
        boolean isLandscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        int mimumWidth;
        mimumWidth = ScreenUtil.dpToPx(450, this);

        int windowWidth, windowHeight, deviceHeight, statusBarHeight;

        if (isLandscape) {
            // Looks up the platform's status_bar_height dimension by name so that the landscape
            // base leaves the status bar out.
            int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
            deviceHeight = ScreenUtil.getDisplayHeight(this) - statusBarHeight;
            windowWidth = deviceHeight;
            if (windowWidth < mimumWidth) {
                windowWidth = mimumWidth;
            }
        } else {
            deviceHeight = ScreenUtil.getDisplayWidth(this);
            windowWidth = deviceHeight;
            if (windowWidth < mimumWidth) {
                windowWidth = mimumWidth;
            }
        }
        // Both casts truncate: 1080 * 0.8 = 864, and 864 * 1.4 = 1209.6 becomes 1209.
        windowWidth = (int) (windowWidth * 0.8f);

        windowHeight = (int) (windowWidth * 1.4f);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (isLandscape ? windowHeight : windowWidth);
        params.height = (isLandscape ? windowWidth : windowHeight);

        getWindow().setAttributes(params);
    }

    /**
     * Opens the reader on clipId after three guards: no launch already under way, usable storage,
     * and the id present in a loaded group. checkStorage shows its own dialog and returns non-zero
     * on a problem. from is passed on as "netcond"; callers give -1 or the bestNet value from the
     * quality dialog.
     */
    private void openReader(int clipId, int from) {
        if (opening) {
            return;
        }

        if (checkStorage() > 0) {
            return;
        }

        int i, j;
        ChapterGroup g;
        ChapterItem item = null;
        // Scans every group in turn. The inner break only leaves the current group, so the outer
        // null check stops the search at the first match.
        for (i = 0; groups != null && i < groups.size(); i++) {
            g = groups.get(i);
            for (j = 0; j < g.items.size(); j++) {
                if (g.items.get(j).chapterId == clipId) {
                    item = g.items.get(j);
                    break;
                }
            }
            if (item != null) {
                break;
            }
        }
        // no this chapter
        if (item == null) {
            return;
        }
        // Set only after every early return, so a failed guard never blocks later taps.
        opening = true;

        int mid = mangaId;
        boolean userOrder = false;
        String title = mangaName;
        String clipName = item.name;
        int parentId = sourceId;
        String parentName = sourceTitle;
        int extra = chapterId;

        // Runs before the history write and the launch. Its result is not checked, so a failure
        // here does not stop the reader from opening.
        MangaInfo2.saveChapterOrder(mid, userOrder, mangaDetail);
        String coverPath = BukaUtils.defaultIfEmpty(folderName, coverUrl);
        MangaLocalList local = new MangaLocalList();
        // History is written only if the local list opens. A missing record is created with clipId
        // and progress 0. An existing record is updated only when it points at another chapter;
        // reopening the same chapter leaves it untouched.
        if (local.open(this)) {
            MangaHistoryDao.HistoryRecord record = local.findByMid(mid);
            if (record == null) {
                local.insertHistory(mid, title, clipId, clipName, 0, coverPath, parentId, parentName, extra, 0);
            } else if (record.chapterId != clipId) {
                local.updateReadProgress(mid, clipId, 0, clipName);
            }
        }

        Intent intent = new Intent(this, ActivityBukaReader.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putInt("mid", mangaId);
        bundle.putBoolean("recomAfterReading", false);
        bundle.putInt("netcond", from);
        bundle.putInt("Orientation", orientation);
        // share_url is added only when a detail has loaded and its url is non-empty.
        if (mangaDetail != null && !TextUtils.isEmpty(mangaDetail.shareUrl)) {
            bundle.putString("share_url", mangaDetail.shareUrl);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Decides what a chapter tap does from the chapter's status, where an absent entry counts as
     * 0. Statuses 0, 1, 4 and 5 open the quality dialog with where 1, which leads to onSufficient
     * and then to openReader. Status 3 first checks that the downloaded data still exists. Any
     * other status, such as the 2 set when a download starts, opens the reader directly with from
     * -1.
     */
    private void onChapterAction(final int clipId) {
        int state = 0;
        if (chapterStates.get(clipId) != null) {
            state = chapterStates.get(clipId);
        }
        if (state == 5 || state == 1 || state == 0 || state == 4) {
            DownloadQualityDialog.showQualityDialog(this, 1, clipId, true, this);
        } else if (state == 3) {
            // Looks in three places in order: the book file path, the download volume directory,
            // and finally the relaPath stored in ComicLibrary. exists turns true at the first hit,
            // and is false when none is found or the library has no entry.
            boolean exists;
            File f = new File(PathConfig.getBookFilePath(mangaId, clipId));
            if (f.exists()) {
                exists = true;
            } else {
                f = new File(PathConfig.getDownloadVolumeDir(mangaId, clipId));
                if (f.exists()) {
                    exists = true;
                } else {
                    DownloadInfoDb.DownloadInfo info = ComicLibrary.getInstance().findItem(mangaId, clipId);
                    if (info != null) {
                        f = new File(info.relaPath);
                        exists = f.exists();
                    } else {
                        exists = false;
                    }
                }
            }
            // When nothing is found on disk, the user is warned and can still go ahead with the
            // same openReader call or cancel. The return keeps the reader from opening before the
            // user answers.
            if (!exists) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.hint_deleted_book_exists));
                builder.setTitle(R.string.title_dialog);
                builder.setCancelable(false);
                builder.setPositiveButton(
                    getResources().getString(R.string.button_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            openReader(clipId, -1);
                        }
                    });
                builder.setNegativeButton(getString(R.string.button_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return;
            }

            openReader(clipId, -1);
        } else {
            openReader(clipId, -1);
        }
    }

    /**
     * Stacks another user's center panel in right_content with a back-stack entry, so back returns
     * to the previous panel. Follow and fans actions go to userCenterHandler.
     */
    void openUserCenter(int userId) {
        FragmentOtherUserCenter fragment = new FragmentOtherUserCenter();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", userId);
        fragment.setArguments(bundle);
        fragment.setOnUserActionListener(userCenterHandler);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.right_content, fragment).addToBackStack(null).commit();
    }

    /**
     * Shows the replies under comment ccid. Posting from that list goes through subCommentHandler
     * to showPostComment.
     */
    void openSubComments(int ccid, int userId) {
        FragmentSubCommentList fragment = new FragmentSubCommentList();
        fragment.setListener(subCommentHandler);
        fragment.setParentCid2(ccid);
        fragment.setUserId(userId);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.right_content, fragment).addToBackStack(null).commit();
    }

    /**
     * Queues one chapter with the service. The task text is a type line plus the chapter title:
     * type+1 of 3 gives the special-edition text, 1 gives the volume text with item.index, and
     * anything else the series text with the index. The resolution flag comes from readMode and
     * the chapter's resSupport. downloadService must be non-null; onSufficient checks this before
     * any call.
     */
    private void downloadChapter(ChapterItem item) {
        int quality = readMode;
        String msg;
        if (3 == item.type + 1) {
            msg = getResources().getString(R.string.hint_special_version);
        } else {
            if (1 == item.type + 1) {
                msg = String.format(getResources().getString(R.string.hint_vol_version), item.index);
            } else {
                msg = String.format(getResources().getString(R.string.hint_series_version), item.index);
            }
        }
        int resFlag = BukaUtils.chooseSampleFlag(this, quality, item.resSupport);
        ((DownloadManager) downloadService)
            .addTask(mangaId, item.chapterId, mangaName, String.format("%s\n%s", msg, item.title), "", 0, resFlag);
    }

    /**
     * Empties the selection and resets the controls that depend on it. The download button is
     * disabled, select-all goes back to its first state through a count of 0, and the list is
     * redrawn without ticks. downloadButton and infoView must already exist.
     */
    private void clearSelection() {
        selectedChapters.clear();
        downloadButton.setEnabled(false);
        updateSelectButton(0, selectableCount);
        infoView.invalidateList();
    }

    /**
     * Returns 0 when reading or downloading may go ahead; otherwise it returns the string id of
     * the error it has already shown in a dialog. The free-space test runs only when the download
     * path is the default app directory. Its threshold is 4096 * 1024 = 4,194,304, in whatever
     * units PathConfig.getFreeSpace returns.
     */
    private int checkStorage() {
        int errorResId = 0;

        if (!PathConfig.isSdMounted()) {
            errorResId = R.string.Message_sd_disable;
        } else if (isDefaultStorage()) {
            long freeSpace = PathConfig.getFreeSpace();
            if (freeSpace < 4096 * 1024) {
                errorResId = R.string.Message_sd_used_up;
            }
        }

        if (errorResId > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = getResources().getString(errorResId);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton(
                getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            builder.show();
        }

        return errorResId;
    }

    /**
     * Marks the manga collected before calling addFavorite, so the button changes at once. If
     * addFavorite returns false, both the flag and the button are reverted. interactive controls
     * only the toast; onSufficient passes false, so a batch download adds the manga without a
     * message.
     */
    private void addToCollection(boolean interactive) {
        collected = true;
        updateCollectButton(collected);
        String path = BukaUtils.defaultIfEmpty(folderName, coverUrl);
        if (!BukaUtils.addFavorite(this, mangaId, mangaName, 0, "", 0, path, sourceId, sourceTitle, null,
            null, chapterId, 0, true)) {
            collected = false;
            updateCollectButton(collected);
        } else if (interactive) {
            showCollectToast(true);
        }
    }

    /**
     * Switches the background and label between the collected and not-collected styles; the
     * collected field itself is left unchanged.
     */
    public void updateCollectButton(boolean collected) {
        if (collected) {
            collectButton.setBackgroundResource(R.drawable.buka_btn_abcolor);
            collectButton.setText(R.string.button_collected);
        } else {
            collectButton.setBackgroundResource(R.drawable.buka_btn_notscroll);
            collectButton.setText(R.string.button_collect);
        }
    }

    private void showCollectToast(boolean collected) {
        Toast.makeText(this, getString(collected ? (R.string.message_comic_ins_favorite2) : (R.string.message_comic_not_in_favorites)), Toast.LENGTH_LONG).show();
    }

    /**
     * Applies a loaded detail, but not in select mode, so a late update cannot rebuild the groups
     * during a selection. It copies header fields, binds the download service on the first call
     * (later calls refresh chapterStates instead), regroups the chapter links and fills the header
     * views. It saves the chapter order when userOrder is set, then leaves select mode and shows
     * contentLayout. result must be non-null: onOrderLoaded checks this, but onOrderUpdate passes
     * it on directly.
     */
    private void applyMangaDetail(MangaInfo2 result, boolean userOrder) {
        if (selectMode) {
            return;
        }
        if (loadingBox != null) {
            loadingBox.hide();
        }

        mangaDetail = result;
        chapterId = mangaDetail.readMode;
        coverUrl = mangaDetail.logo;
        folderName = mangaDetail.logoDir;
        mangaName = mangaDetail.name;
        sourceId = mangaDetail.lastUpChapterId;
        sourceTitle = mangaDetail.lastUpTimeEx;

        int i, n, lmid;
        boolean op;
        // Cleared before the rebuild so groups never mix chapters from two loads. If chapterLinks
        // is empty, the list stays empty.
        if (groups != null) {
            groups.clear();
        }
        // 绑定下载服务
        if (serviceConnection != null) {
            refreshChapterStates();
        } else {
            Intent serviceIntent = new Intent(this, ServiceMain.class);
            serviceConnection = new MangaServiceConnection();
            bindService(serviceIntent, serviceConnection, 0x01);
        }

        if (infoView != null && groups != null && mangaDetail != null && mangaDetail.chapterLinks != null && mangaDetail.chapterLinks.length != 0) {
            volumeGroup = new ChapterGroup(getString(R.string.hint_volume));
            seriesGroup = new ChapterGroup(getString(R.string.hint_series_title));
            otherGroup = new ChapterGroup(getString(R.string.hint_special_version));
            defaultChapterId = 0;
            for (int m = 0; m < mangaDetail.chapterLinks.length; m++) {
                MangaInfo2.ChapterLink link = mangaDetail.chapterLinks[m];
                String title, name;
                // A link with a non-empty title uses it for both the label and the name. Otherwise
                // the label is the special-title text when type+1 is 3, or just the index, and the
                // name comes from formatFuncCode on the chapter id.
                if (!link.title.equals("")) {
                    title = link.title;
                    name = link.title;
                } else {
                    i = link.type + 1;
                    if (i == 3) {
                        title = getString(R.string.Title_special, link.index);
                    } else {
                        title = String.format("%s", link.index);
                    }
                    name = BukaUtils.formatFuncCode(this, link.chapterId);
                }
                ChapterItem item = new ChapterItem(link.chapterId, link.index, link.title, name, title,
                    link.type,
                    link.resSizes,
                    link.resSupport);
                // Groups by type+1: 1 goes to volumes, 2 to series, and anything else, 3 included,
                // to specials.
                i = link.type + 1;
                if (i == 1) {
                    volumeGroup.items.add(item);
                } else if (i == 2) {
                    seriesGroup.items.add(item);
                } else {
                    otherGroup.items.add(item);
                }

                // Picks the default chapter by walking chapterLinks from the end, one step per
                // pass, until a volume or series link is found. Example: types [0, 0, 2] — pass 0
                // looks at index 2 (type 2, skipped) and pass 1 at index 1 (type 0), so links[1]
                // becomes the default.
                if (defaultChapterId < 1) {
                    lmid = m;
                    i = mangaDetail.chapterLinks.length - 1 - lmid;
                    if (mangaDetail.chapterLinks[i].type + 1 == 1 || mangaDetail.chapterLinks[i].type + 1 == 2) {
                        defaultChapterId = mangaDetail.chapterLinks[i].chapterId;
                    }
                }
            }
            // With no volume or series link at all, falls back to the last link in the array.
            if (defaultChapterId == 0) {
                defaultChapterId = mangaDetail.chapterLinks[mangaDetail.chapterLinks.length - 1].chapterId;
            }
            // Only the first non-empty group among volumes and series gets the highlighted
            // last-update tip. When volumes exist, the series group instead gets a tip built from
            // the last volume's index minus one; a last index of 5 gives 4.
            if (volumeGroup.items.size() > 0) {
                if (!mangaDetail.lastUpTime.equals("")) {
                    volumeGroup.tip = String.format(getString(R.string.hint_last_update), mangaDetail.lastUpTime);
                    volumeGroup.tipHighlighted = true;
                }
                groups.add(volumeGroup);
            }
            if (seriesGroup.items.size() > 0) {
                if (volumeGroup.items.size() > 0) {
                    lmid = volumeGroup.items.get(volumeGroup.items.size() - 1).index;
                    n = lmid - 1;
                    seriesGroup.tip = String.format(getString(R.string.hint_series_tip), n);
                } else if (!mangaDetail.lastUpTime.equals("")) {
                    seriesGroup.tip = String.format(getString(R.string.hint_last_update), mangaDetail.lastUpTime);
                    seriesGroup.tipHighlighted = true;
                }
                groups.add(seriesGroup);
            }
            if (otherGroup.items.size() > 0) {
                groups.add(otherGroup);
            }

            // The info view gets a data source only when at least one group has chapters, and
            // every group then starts expanded.
            if (groups.size() >= 1) {
                infoView.setDataSource(groups);
                infoView.expandAll();
            }
        }

        if (statusLayout != null) {
            statusLayout.setVisibility(View.VISIBLE);
        }
        infoView.showTitle(mangaDetail.name,
            (mangaDetail.finish == 1?true:false));
        infoView.setAuthor(mangaDetail.author);
        infoView.setPopular(mangaDetail.populars);
        infoView.setCover(mangaDetail.logo);
        infoView.setRate(mangaDetail.rate);

        if (mangaDetail.intro != null && summaryText != null) {
            summaryText.setText(mangaDetail.intro);
            // The expand icon is shown only when the intro runs past two lines, the collapsed
            // height that onClick restores.
            expandIcon.setVisibility(summaryText.getLineCount() > 2 ? View.VISIBLE : View.GONE);
        }
        sourceId = mangaDetail.lastUpChapterId;
        sourceTitle = mangaDetail.lastUpTimeEx;
        chapterId = mangaDetail.readMode;
        // With userOrder, the order is saved until a save succeeds: synced takes the result of
        // saveChapterOrder. The last update is marked read in the local list on every pass through
        // this branch while not yet synced. Without userOrder, synced is simply set true. The
        // do/while(false) only gives the block an early break.
        if (userOrder) {
            do {
                if (synced) {
                    break;
                }
                lmid = mangaId;
                op = MangaInfo2.saveChapterOrder(lmid, false, mangaDetail);
                synced = op;
                int lastUpdateId = mangaDetail.lastUpChapterId;
                String lastUpdateTitle = mangaDetail.lastUpTimeEx;
                MangaLocalList local = new MangaLocalList();
                if (local.open(this)) {
                    local.markUpdateRead(lmid, lastUpdateId, lastUpdateTitle);
                }
            } while (false);
        } else {
            synced = true;
        }

        // Returns to normal mode and shows the content, which onCreate hid until the first detail
        // arrives. updateSelectMode does nothing if any view it needs is null.
        updateSelectMode(false);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the previous loader, if any, with interruption allowed, then starts a fresh one for
     * mangaId on the thread pool. This activity is the loader's listener.
     */
    final void fetchDetail() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        loadTask = new ChapterOrderLoader(mangaId, this);
        loadTask.executeOnThreadPool(new Void[0]);
    }

    /**
     * Keeps the created fragment in commentFragment so onBackPressed can ask it to confirm
     * discarding a draft. The fragment is tagged with its class name.
     */
    private void showPostComment(int dataType, int cid, int atUid, int atCid, String hint,
                                 FragmentPostComment.CommentPostCallback callback) {
        commentFragment = new FragmentPostComment();
        commentFragment.setPostParams(dataType, cid, atUid, atCid, hint, callback);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
            .add(R.id.right_content, commentFragment, "cn.elvetro.manga.ui.hd.FragmentPostComment")
            .addToBackStack(null).commit();
    }

    /**
     * Rebuilds chapterStates from DownloadInfoDb for this manga. It is called from onResume and
     * from repeated detail loads, so the statuses also cover downloads made elsewhere. A null
     * result leaves the map empty, so every chapter reads as status 0.
     */
    private void refreshChapterStates() {
        chapterStates.clear();

        DownloadInfoDb.getInstance().isReady();
        DownloadInfoDb.DownloadInfo[] result = DownloadInfoDb.getInstance().getInfosByMid(mangaId);
        synchronized (DownloadInfoDb.getInstance()) {
            // no op
        }
        if (result != null) {
            for (DownloadInfoDb.DownloadInfo item : result) {
                chapterStates.put(item.cid, item.status);
            }
        }
    }

    /**
     * The select-all button has two states, held in its tag: 1 means select all, and 2 means
     * invert, shown only when every selectable chapter is selected. onClick reads the tag. With
     * nothing selectable, the button shows select all and is disabled. Example: 3 selectable and 3
     * selected gives tag 2; 2 selected gives tag 1.
     */
    private void updateSelectButton(int selectCount, int selectableCount) {
        if (selectableCount == 0) {
            selectAllButton.setText(R.string.button_select_all);
            selectAllButton.setTag(1);
            selectAllButton.setEnabled(false);
        } else {
            selectAllButton.setEnabled(true);
            if (selectableCount == selectCount) {
                selectAllButton.setText(R.string.button_invert_select);
                selectAllButton.setTag(2);
            } else {
                selectAllButton.setText(R.string.button_select_all);
                selectAllButton.setTag(1);
            }
        }
    }

    /**
     * Returns without changing anything until every view it touches exists, which also covers
     * calls after onDestroy has nulled some of them. Entering select mode counts chapters with
     * status 0 as selectable and hides the tabs and header. It shows cancel, select-all and
     * download, the last disabled until something is picked. Leaving select mode clears the
     * selection and restores the normal controls.
     */
    private void updateSelectMode(boolean selectMode) {
        if (headerLayout == null ||
            infoView == null ||
            viewPager == null ||
            cancelSelectButton == null ||
            downloadButton == null ||
            selectAllButton == null ||
            selectButton == null) {
            return;
        }

        this.selectMode = selectMode;
        if (!selectMode) {
            clearSelection();
            viewPager.showTabs();
            cancelSelectButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
        } else {
            selectableCount = 0;
            ChapterGroup g;
            for (ChapterGroup group : groups) {
                g = group;
                for (ChapterItem item : g.items) {
                    ChapterItem child = item;
                    int state = getChapterState(child.chapterId);
                    if (state == 0) {
                        selectableCount++;
                    }
                }
            }

            viewPager.hideTabs();
            cancelSelectButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(false);
            selectAllButton.setVisibility(View.VISIBLE);
            updateSelectButton(0, selectableCount);
            selectButton.setVisibility(View.GONE);
        }

        infoView.setSelMode(selectMode);
        infoView.invalidateList();
        headerLayout.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Sums the size of every selected chapter at the given quality. Each chapter's flag is chosen
     * from the quality and its own resSupport, so the flag can differ from chapter to chapter.
     * onClick compares the total with the free space divided by 1024, and shows it as megabytes.
     */
    private int calcSelectedSize(int quality) {
        int size = 0;
        int flag;
        if (groups != null) {
            for (ChapterGroup group : groups) {
                ChapterGroup g;
                Iterator it;
                g = group;
                for (it = g.items.iterator(); it.hasNext(); ) {
                    ChapterItem child = (ChapterItem) it.next();
                    if (selectedChapters.contains(child.chapterId)) {
                        flag = BukaUtils.chooseSampleFlag(this, quality, child.resSupport);
                        size += child.sizes.getSize(flag);
                    }
                }
            }
        }

        return size;
    }

    /***
     * 是否当前默认的存储空间
     */
    private boolean isDefaultStorage() {
        String sdPath = PathConfig.getAppExternalDir().toLowerCase();
        String userPath = sdPath;
        if (userPath.endsWith("/")) {
            userPath = userPath.substring(0, userPath.length() - 1);
        }
        String prefPath = AppPrefs.getInstance().getDownloadAppPath().toLowerCase();
        return userPath.equals(prefPath);
    }

    static {
        // The order matters: index 0 is shown on page 0 (info), index 1 is the comment post button
        // for page 1, and index 2 is the contribution button for page 2.
        indicatorIds = new int[]{R.id.page_content1, R.id.button_comment_post, R.id.button_contribution};
    }

    @Override
    public void onOrderLoaded(MangaInfo2 result, boolean userOrder) {
        if (result == null || result.retCode != 0) {
            if (mangaDetail == null && loadingBox != null) {
                loadingBox.showError(0);
            }
            return;
        }
        if (result.commentClosed) {
            mainCommentList.setFailed(true, result.commentTips);
        } else {
            mainCommentList.setFailed(false, null);
        }

        applyMangaDetail(result, userOrder);
        if (infoView != null) {
            infoView.setChapLoadState(false);
        }
    }

    /**
     * Returns 0 for chapters with no recorded status; select mode and select-all count only
     * status-0 chapters as selectable.
     */
    public int getChapterState(int chapterId) {
        int state = 0;
        if (chapterStates.containsKey(chapterId)) {
            state = chapterStates.get(chapterId);
        }

        return state;
    }

    public int getReadMode() {
        return readMode;
    }

    public boolean isChapterSelected(int chapterId) {
        return selectedChapters.contains(chapterId);
    }

    @Override
    public void onConfirm() {
        BukaUtils.openWirelessSettings(this);
    }

    /**
     * An empty author does nothing. Otherwise a grid of the author's works is stacked in
     * right_content, and picks from it go to mangaClickHandler, which opens a new detail screen.
     */
    public void openAuthorManga(String author) {
        if (TextUtils.isEmpty(author)) {
            return;
        }
        FragmentAuthorMangaGrid fragment = new FragmentAuthorMangaGrid();
        Bundle bundle = new Bundle();
        bundle.putString("author", author);
        bundle.putString("title", author);
        fragment.setArguments(bundle);
        fragment.setOnMangaSelectedListener(mangaClickHandler);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.right_content, fragment).addToBackStack(null).commit();
    }

    public void onChapterClicked(int clipId) {
        onChapterAction(clipId);
    }

    /**
     * Keeps the download button enabled exactly while something is selected and refreshes the
     * select-all state. It needs the select-mode buttons, which onCreate creates.
     */
    public void setChapterSelected(int chapterId, boolean selected) {
        if (selected) {
            if (!selectedChapters.contains(chapterId)) {
                selectedChapters.add(chapterId);
            }
        } else if (selectedChapters.contains(chapterId)) {
            selectedChapters.remove(chapterId);
        }
        downloadButton.setEnabled(selectedChapters.size() > 0);
        updateSelectButton(selectedChapters.size(), selectableCount);
    }

    /**
     * Stores the mode only when it differs, so the preference is written only on a real change.
     */
    public void setReadMode(int mode) {
        if (readMode != mode) {
            readMode = mode;
            AppPrefs.getInstance().setDownloadQuality(this, readMode);
        }
    }

    /**
     * One titled section of the chapter list with an optional tip line; tipHighlighted marks the
     * last-update tip set in applyMangaDetail.
     */
    class ChapterGroup {
        public boolean tipHighlighted;
        public String title;
        public String tip;
        public ArrayList<ChapterItem> items;
        public boolean loading;

        public ChapterGroup(String title) {
            this.tipHighlighted = false;
            this.title = "";
            this.tip = "";
            this.items = new ArrayList<ChapterItem>();

            this.title = title;
        }
    }

    /**
     * One chapter row. label is the display text built in applyMangaDetail, name is the text that
     * openReader writes to history, and title is the raw link title used in the download task
     * text. sizes and resSupport feed calcSelectedSize and chooseSampleFlag.
     */
    class ChapterItem {
        public int chapterId;
        public int index;
        public String title;
        public String name;
        public String label;
        public int type;
        public MangaInfo2.ResSizeMap sizes;
        public int resSupport;

        public ChapterItem(int chapterId, int index, String title, String name, String label, int type,
                           MangaInfo2.ResSizeMap sizes, int resSupport) {
            new HashMap<String, Object>();
            this.chapterId = chapterId;
            this.index = index;
            this.title = title;
            this.name = name;
            this.label = label;
            this.type = type;
            this.sizes = sizes;
            this.resSupport = resSupport;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            resizeWindow();
            orientation = newConfig.orientation;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_detail);

        Intent intent = getIntent();
        mangaId = intent.getIntExtra("mid", 0);
        if (mangaId == 0) {
            finish();
        }

        int[] indicatorIds = HDActivityMangaDetail.indicatorIds;
        /* 阅读记录上传 */
        MangaHistoryDao.HistoryRecord history;
        MangaLocalList local = new MangaLocalList();
        // When the local history for this manga has its update flag set and the user is logged in,
        // a history record is queued for sync under the user's id.
        if (local.open(this)) {
            history = local.getByMid(mangaId);
            if (history != null && history.hasUpdate) {
                BukaUtils.isInLibrary(local, mangaId);
                if (UserManager.getInstance().isLoginValid()) {
                    HistorySyncManager.getInstance().addRecord(
                        UserManager
                            .getInstance().getUser().getUserId(), mangaId,
                        history.chapterId, history.clipId,
                        1);
                }
            }
        }

        // The orientation is recorded before resizeWindow runs, so onConfigurationChanged reacts
        // only to later changes.
        orientation = getResources().getConfiguration().orientation;
        resizeWindow();
        LayoutInflater li = getLayoutInflater();
        headerView = (LinearLayout) li.inflate(R.layout.buka_detail_header_layout, null);

        // headerLayout
        headerLayout = (LinearLayout) headerView.findViewById(R.id.headerLayout);
        summaryText = (TextView) headerView.findViewById(R.id.detail_summary);
        headerView.findViewById(R.id.button_expand).setOnClickListener(this);
        collectButton = (Button) headerView.findViewById(R.id.buttonCollect);
        collectButton.setOnClickListener(this);
        continueButton = (Button) headerView.findViewById(R.id.buttonContinue);
        continueButton.setOnClickListener(this);
        expandIcon = (ImageView) headerView.findViewById(R.id.button_expand_image);
        statusLayout = (LinearLayout) headerView.findViewById(R.id.statusLayout);

        infoView = (HDViewMamgaInfo) li.inflate(R.layout.hd_detail_info, null);
        infoView.initViews(headerView);
        infoView.setIHDViewMamgaInfo(this);

        //error/loading box
        loadingBox = (HDViewLoadingBox) infoView.findViewById(R.id.loadingbox);
        loadingBox.setViewLoadingBoxListener(new DetailLoadingCallback(this));

        // main comment
        mainCommentList = new HDViewMangaMainCommentList(this);
        mainCommentList.setupList(null);
        mainCommentList.getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mainCommentList.setMid(mangaId);
        mainCommentList.setCallback(new MainCommentHandler());

        contributionList = new HDViewMangaContributionList(this);
        contributionList.setupList(null);
        contributionList.getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        contributionList.setMid(mangaId);
        contributionList.setMname(getIntent().getStringExtra("mname"));

        int nPagePadding = ScreenUtil.dpToPx(24, this);

        viewPager = (HDViewBukaDetailViewPager) findViewById(R.id.content_view);
        viewPager.bindViews();
        viewPager.setIViewBukaViewPager(this);
        // A limit of 2 keeps all three pages alive at once, so switching tabs does not rebuild the
        // comment or contribution lists.
        viewPager.getViewPager().setOffscreenPageLimit(2);
        viewPager.addPage(getString(R.string.crumb_detail), infoView);
        viewPager.addPage(getString(R.string.crumb_comment), mainCommentList);
        viewPager.addPage(getString(R.string.crumb_contribution), contributionList);
        viewPager.refresh();
        viewPager.findViewById(R.id.menu).setPadding(nPagePadding, 0, nPagePadding, 0);

        Bundle extras = getIntent().getExtras();
        mangaName = extras.getString("mname");
        infoView.showTitle(mangaName,
            extras.getBoolean("finished", false));

        // The header values passed by the caller are shown at once. popular and rate are applied
        // only when an author was passed, and rate defaults to -1.
        String s = extras.getString("cover");
        infoView.setCover(s);
        s = extras.getString("author");
        if (!TextUtils.isEmpty(s)) {
            infoView.setAuthor(s);
            s = extras.getString("popular");
            if (TextUtils.isEmpty(s)) {
                s = "";
            }
            infoView.setPopular(s);
            infoView.setRate(extras.getInt("rate", -1));
        }

        // A missing "page" extra gives 0, so the info page opens.
        int nPageNo = extras.getInt("page");
        viewPager.setCurrentPage(nPageNo, true);

        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);

        // indicatorViews are found only after the pager has moved to its page, so onPageSelected
        // is called directly to show the matching indicator.
        indicatorViews = new View[indicatorIds.length];
        for (int i = 0; i < indicatorIds.length; i++) {
            indicatorViews[i] = findViewById(indicatorIds[i]);
        }
        onPageSelected(nPageNo);

        selectButton = (Button) findViewById(R.id.select);
        selectButton.setOnClickListener(this);
        cancelSelectButton = (Button) findViewById(R.id.cancel_select);
        cancelSelectButton.setOnClickListener(this);
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.selectall);
        // Tag 1 puts the select-all button in its select-all state before any selection exists.
        selectAllButton.setTag(1);
        selectAllButton.setOnClickListener(this);

        ((Button) findViewById(R.id.button_comment_post)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_contribution)).setOnClickListener(this);

        // This stored quality is the default for the quality choice dialog and for
        // downloadChapter.
        readMode = AppPrefs.getInstance().getDownloadQuality(this);
        fetchDetail();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        if (viewPager != null) {
            viewPager.release();
        }
        if (infoView != null) {
            infoView.recycle();
        }
        if (mainCommentList != null) {
            mainCommentList.release();
            mainCommentList = null;
        }
        if (contributionList != null) {
            contributionList.release();
            contributionList = null;
        }

        chapterStates.clear();
        selectedChapters.clear();

        if (serviceConnection != null) {
            serviceConnection.release();
            unbindService(serviceConnection);
            serviceConnection = null;
        }

        infoView = null;
        viewPager = null;
        downloadEventHandler = null;
        selectButton = null;
        cancelSelectButton = null;
        downloadButton = null;
        selectAllButton = null;
        headerView = null;
        statusLayout = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        opening = false;

        MangaLocalList local = new MangaLocalList();
        if (local.open(this)) {
            MangaHistoryDao.HistoryRecord record = local.findByMid(mangaId);
            if (record != null && record.chapterId != 0) {
                lastChapterId = record.chapterId;
                lastChapterName = record.chapterName;
            }
            collected = BukaUtils.isInLibrary(local, mangaId);
        }
        refreshChapterStates();
        updateCollectButton(collected);

        int continueId = lastChapterId;
        String continueName = lastChapterName;
        if (!continueName.equals("")) {
            continueButton.setText(String.format(getString(R.string.Button_comic_last_read_tip), continueName));
        } else if (continueId == -1) {
            continueButton.setText(R.string.Button_comic_read_from_first);
        } else {
            String funcName = BukaUtils.formatFuncCode(this, continueId);
            continueButton.setText(String.format(getString(R.string.Button_comic_last_read_tip), funcName));
        }

        infoView.setLastChapter(lastChapterId);
        infoView.refreshList();
    }

    // //////////////////////////////////////////////////////////////////////////
    // comment events
    class MainCommentHandler implements HDViewMangaMainCommentList.CommentCallback {
        @Override
        public void gotoSubComments(int id, int userId) {
            openSubComments(id, userId);
        }

        @Override
        public void gotoMemberInfo(int userId) {
            openUserCenter(userId);
        }
    }

    @Override
    public void onBackPressed() {
        // If the post-comment panel is showing and confirmDiscard returns true, the back press is
        // consumed here and the activity stays open.
        if (commentFragment != null && commentFragment.isAdded()) {
            if (commentFragment.confirmDiscard()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * After a successful post the main comment list is reset so the new comment can be loaded; a
     * failed post changes nothing.
     */
    class PostCommentHandler implements FragmentPostComment.CommentPostCallback {
        @Override
        public void onCommentPosted(int operation, int dataType, int cid, int atUid, String content) {
            if (mainCommentList != null) {
                mainCommentList.reset();
            }
        }

        @Override
        public void onCommentPostFailed(int operation, int dataType, int cid, int atUid, String content) {
        }
    }

    /**
     * Follow and fans actions stack a user-comment list or a favorites grid in right_content,
     * wired back to this activity's handlers.
     */
    class UserCenterHandler implements FragmentOtherUserCenter.OnUserActionListener {
        @Override
        public void onFollowClick(int uid, String name) {
            FragmentOtherUserComment fragment = new FragmentOtherUserComment();
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putString("username", name);
            fragment.setArguments(bundle);
            fragment.setOnCommentActionListener(commentActionHandler);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.right_content, fragment).addToBackStack(null).commit();
        }

        @Override
        public void onFansClick(int uid, String name) {
            FragmentUserFavoriteGrid fragment = new FragmentUserFavoriteGrid();
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putString("title", name);
            fragment.setArguments(bundle);
            fragment.setOnMangaSelectedListener(mangaClickHandler);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.right_content, fragment).addToBackStack(null).commit();
        }
    }

    class CommentActionHandler implements FragmentOtherUserComment.OnCommentActionListener {
        @Override
        public void onCommentReply(int ccid, int userId) {
            openSubComments(ccid, userId);
        }

        @Override
        public void onCommentLiked(int mid) {
            // Ids strictly between 1000000 and 2000000 only show a toast. Any other id opens a new
            // detail activity on page 1 with the detail-page refer value.
            if (mid > 1000000 && mid < 2000000) {
                Toast.makeText(HDActivityMangaDetail.this, R.string.tip_mall_comic, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(HDActivityMangaDetail.this, HDActivityMangaDetail.class);
                intent.putExtra("mid", mid);
                intent.putExtra("page", 1);
                intent.putExtra("refer", ReaderConstants.REFER_MANGA_DETAIL);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts a new detail screen with header extras, so the title, author, cover, rate and
     * finished flag show before loading. No "page" is passed, so it opens on page 0.
     */
    class MangaClickHandler implements FragmentNetMangaGrid.OnMangaSelectedListener {
        @Override
        public void onMangaSelected(MangaInfo manga) {
            if (manga != null) {
                Intent intent = new Intent();
                intent.setClass(HDActivityMangaDetail.this, HDActivityMangaDetail.class);
                intent.putExtra("mid", manga.mid);
                intent.putExtra("mname", manga.name);
                intent.putExtra("author", manga.author);
                intent.putExtra("cover", manga.logoPath);
                intent.putExtra("rate", manga.rate);
                intent.putExtra("finished", (manga.finish == 1));
                HDActivityMangaDetail.this.startActivity(intent);
            }
        }
    }

    class SubCommentHandler implements FragmentSubCommentList.SubCommentListener {
        @Override
        public void openPostComment(int ccid, int user_id, int reply_cid,
                                    FragmentPostComment.CommentPostCallback callback) {
            String hint = "";
            // A positive user_id puts that id into the reply hint; otherwise a fixed resource
            // string is used.
            if (user_id > 0) {
                hint = HDActivityMangaDetail.this.getString(R.string.input_reply_to_someone,
                    user_id);
            } else {
                hint = HDActivityMangaDetail.this.getString(2131690227);
            }

            showPostComment(0, ccid, user_id, reply_cid, hint, callback);
        }

        /**
         * This callback opens the user center for uid.
         */
        @Override
        public void onCountChanged(int uid) {
            openUserCenter(uid);
        }
    }

    @Override
    public void onClick(View button) {
        final int id = button.getId();
        switch (id) {
            case R.id.select: {
                updateSelectMode(true);
                break;
            }
            case R.id.cancel_select: {
                updateSelectMode(false);
                break;
            }
            case R.id.button_expand: {
                if (summaryText != null && expandIcon != null) {
                    // Toggles between two lines and a cap of 999 lines; the icon shows the state
                    // it will switch to.
                    summaryExpanded = !summaryExpanded;
                    summaryText.setMaxLines(summaryExpanded ? 999 : 2);
                    expandIcon.setImageResource(
                        summaryExpanded ? R.drawable.ic_action_collections_expand :
                            R.drawable.ic_action_collections_collapse
                    );
                }
                break;
            }
            case R.id.buttonCollect: {
                // Not collected adds the manga and shows a toast. Collected calls applyFavorite,
                // and the flag, button and toast change only when it returns true.
                if (!collected) {
                    addToCollection(true);
                } else {
                    if (BukaUtils.applyFavorite(this, mangaId, true)) {
                        collected = false;
                        updateCollectButton(collected);
                        showCollectToast(collected);
                    }
                }
                break;
            }
            case R.id.buttonContinue: {
                // Without history (-1) the default chapter from applyMangaDetail is used. Before
                // any detail loads, that is 0 and the groups are empty, so the eventual openReader
                // call returns without launching.
                int clipId = lastChapterId;
                if (clipId == -1) {
                    clipId = defaultChapterId;
                }
                onChapterAction(clipId);
                break;
            }
            case R.id.download: {
                // The button stays disabled for the whole flow and is re-enabled on each exit
                // path. These are a storage error, too little space, the confirm dialog's
                // listeners and the quality dialog's callbacks.
                downloadButton.setEnabled(false);
                if (checkStorage() > 0) {
                    downloadButton.setEnabled(true);
                    return;
                }
                //check sdcard used size
                int selectSize = calcSelectedSize(readMode);
                if (isDefaultStorage()) {
                    long freeSpace = PathConfig.getFreeSpace();
                    // Free space divided by 1024 is compared with the summed chapter sizes.
                    // Example: 2,097,152 free gives 2048, so a selection totalling 3000 is
                    // refused.
                    if ((freeSpace / 1024) < selectSize) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String msg = getResources().getString(R.string.Message_sd_used_up_delete);
                        builder.setMessage(msg);
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                            getResources().getString(R.string.button_ok), new DetailDismissListener(this));
                        builder.show();
                        downloadButton.setEnabled(true);
                        return;
                    }
                }
                //check quality to choose.
                if ((calcSelectedSize(readModeValues[0]) / 1024.0) == (calcSelectedSize(readModeValues[1]) / 1024.0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    int msgId;
                    if (selectSize > (100 * 1024)) {
                        msgId = R.string.confirm_download_large;
                    } else {
                        msgId = R.string.book_download_alert;
                    }
                    String msg = String.format(getString(msgId), BukaUtils.formatMegaBytes(selectSize));
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.button_ok), new DetailRetryListener(this));
                    builder.setNegativeButton(getString(R.string.button_cancle), new DetailEnableListener(this));
                    builder.show();
                    return;
                }

                // Otherwise a two-row dialog lists each quality with its total. The preselected
                // row follows readMode through readModeValues, so readMode 0 checks row 1. The
                // choice goes to ReadModeHandler.
                SingleChoiceDialog dialog = new SingleChoiceDialog(this);
                dialog.show();
                dialog.setChoiceCallback(new ReadModeHandler());
                String msg = getString(R.string.title_selected_size, selectedChapters.size());
                TextView text = (TextView) dialog.findViewById(R.id.detail_info);
                text.setText(msg);

                String photoQ = BukaUtils.formatMegaBytes(calcSelectedSize(readModeValues[0]));
                String smoothQ = BukaUtils.formatMegaBytes(calcSelectedSize(readModeValues[1]));
                NameValue2 choices[] = {
                    new NameValue2(getString(R.string.quality_photo, photoQ),
                        getString(R.string.quality_photo_tip1)), new NameValue2(
                    getString(R.string.quality_smooth, smoothQ),
                    getString(R.string.quality_smooth_tip1))};
                ArrayList<NameValue2> values = new ArrayList<NameValue2>();
                values.add(choices[0]);
                values.add(choices[1]);
                dialog.setItems(values);
                int checkedItem = 0;
                if (readMode != readModeValues[0]) {
                    checkedItem = 1;
                }
                dialog.setCheckedIndex(checkedItem);
                break;
            }
            case R.id.selectall: {
                // The tag set by updateSelectButton decides the action: 1 clears and then selects
                // every chapter with status 0, and 2 clears everything.
                int tag = Integer.valueOf(button.getTag().toString());
                if (tag == 1) {
                    if (groups != null && infoView != null) {
                        clearSelection();
                        ChapterGroup g;
                        for (ChapterGroup group : groups) {
                            g = group;

                            ChapterItem item;
                            for (Iterator iterator = g.items.iterator(); iterator.hasNext(); ) {
                                item = (ChapterItem) iterator.next();
                                int state = getChapterState(item.chapterId);
                                if (state != 0) {
                                    continue;
                                }
                                setChapterSelected(item.chapterId, true);
                            }
                        }
                        infoView.refreshList();
                    }
                } else {
                    clearSelection();
                }
                break;
            }
            case R.id.button_comment_post: {
                // Posting requires checkAccess on the comment list to pass. The handler is created
                // once and reused, and mangaId is passed as the first argument with no target
                // comment or user.
                if (mainCommentList != null && mainCommentList.checkAccess()) {
                    if (postCommentHandler == null) {
                        postCommentHandler = new PostCommentHandler();
                    }
                    showPostComment(mangaId, 0, 0, 0, getString(R.string.comment_canvas_hint),
                            postCommentHandler);
                }
                break;
            }
            case R.id.button_contribution: {
                // Opens the contribution page in a web view, with the title and url taken from the
                // contribution list.
                Intent intent = new Intent(this, HDActivityWebView.class);
                intent.putExtra("key_title", contributionList.getInfoTitle());
                intent.putExtra("key_url", contributionList.getInfoUrl());
                intent.putExtra("key_flag", 0);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the quality choice dialog: cancel or dismiss re-enables download. A valid row stores
     * the mapped mode and opens the quality dialog with where 0, which leads to the download
     * branch of onSufficient.
     */
    class ReadModeHandler implements SingleChoiceDialog.ChoiceCallback {
        @Override
        public void onCancel() {
            downloadButton.setEnabled(true);
        }

        @Override
        public void onDismissed() {
            downloadButton.setEnabled(true);
        }

        @Override
        public void onSelected(int which) {
            // Rows past the end of readModeValues are ignored, and the button stays disabled until
            // the dialog's dismiss callback runs.
            if (which >= readModeValues.length) {
                return;
            }

            int oldValue = getReadMode();
            if (readModeValues[which] != oldValue) {
                setReadMode(readModeValues[which]);
            }

            DownloadQualityDialog.showQualityDialog(HDActivityMangaDetail.this, 0, 0, false, HDActivityMangaDetail.this);
            downloadButton.setEnabled(true);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // download service management

    class MangaServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            release();
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            if (binder != null) {
                downloadService = binder.getDataService();
                ((DownloadManager) downloadService).addListener(downloadEventHandler);
            }
        }

        public void release() {
            if (downloadService != null) {
                ((DownloadManager) downloadService).removeListener(downloadEventHandler);
                downloadService = null;
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // download events
    class DownloadEventHandler implements DownloadCallback {
        @Override
        public void onDownloadStart(int mid, final int chapterId) {
            if (mangaId != mid) {
                return;
            }
            HDActivityMangaDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chapterStates.put(chapterId, 2);
                }
            });
        }

        @Override
        public void onDownloadProgress(int mid, int chapterId, long total, long done, int pageCount, int pageDone) {
        }

        @Override
        public void onDownloadFinish(int mid, final int chapterId, final int status) {
            if (mid != mangaId) {
                return;
            }
            HDActivityMangaDetail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    do {
                        if (status != 0) {
                            break;
                        }
                        if (chapterStates != null) {
                            chapterStates.put(chapterId, 3);
                        }
                        if (infoView != null) {
                            infoView.refreshList();
                        }
                    } while (false);
                }
            });
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // page changed
    @Override
    public void onPageSelected(int pageId) {
        if (indicatorViews == null || indicatorViews.length == 0) {
            return;
        }
        for (int i = 0; i < indicatorViews.length; i++) {
            if (i == pageId) {
                indicatorViews[i].setVisibility(View.VISIBLE);
            } else {
                indicatorViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadStart() {
        if (loadingBox != null) {
            loadingBox.showLoading();
        }
    }

    @Override
    public void onOrderUpdate(MangaInfo2 result, boolean userOrder) {
        applyMangaDetail(result, userOrder);
    }

    @Override
    public void onSufficient(int where, int chapterId, int bestNet) {
        if (where == 1) {
            openReader(chapterId, bestNet);
        } else {
            if (groups == null || downloadService == null) {
                return;
            }
            addToCollection(false);
            MangaInfo2.saveChapterOrder(mangaId, true, mangaDetail);
            synced = true;
            ChapterItem item;

            for (int i = seriesGroup.items.size() - 1; i >= 0; i--) {
                item = seriesGroup.items.get(i);
                if (isChapterSelected(item.chapterId)) {
                    downloadChapter(item);
                }
            }
            for (int i = volumeGroup.items.size() - 1; i >= 0; i--) {
                item = volumeGroup.items.get(i);
                if (isChapterSelected(item.chapterId)) {
                    downloadChapter(item);
                }
            }
            for (int i = otherGroup.items.size() - 1; i >= 0; i--) {
                item = otherGroup.items.get(i);
                if (isChapterSelected(item.chapterId)) {
                    downloadChapter(item);
                }
            }

            updateSelectMode(false);

            // With "downloadManagerTips" turned off, only a centred toast confirms the start.
            // Otherwise a dialog with one checkbox item is shown, and its two listeners receive
            // the builder.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isNeedTips = settings.getBoolean("downloadManagerTips", true);
            if (!isNeedTips) {
                Toast toast = Toast.makeText(HDActivityMangaDetail.this, getString(R.string.message_started_download), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            MultiChoiceDialogBuilder endDialog = new MultiChoiceDialogBuilder(this);
            String[] msg = {getString(R.string.Message_no_more)};
            endDialog.setTitle(R.string.title_dialog);
            endDialog.setMessage(R.string.book_download_started);
            endDialog.setMultiChoiceItems(msg, null, null);
            endDialog.setPositiveButton(getString(R.string.button_show_download_manager), new DownloadTipsListener(this, endDialog));
            endDialog.setNegativeButton(getString(R.string.button_cancle), new DownloadTipsSaveListener(this, endDialog));
            endDialog.show();
        }
    }

    @Override
    public void onInsufficient(int where, int what) {

    }
}
