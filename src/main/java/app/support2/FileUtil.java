/*
 * Static helpers for file reading and writing, HTTP downloads, deleting file trees, looking up
 * feedback conversations, session-expiry dialogs and a few device and list-view tweaks.
 * downloadFile, downloadAndVerify and downloadFileResumable all lead to downloadInternal, which
 * streams a response into a path and reports start, progress and finish through an optional
 * DownloadSession. The public download wrappers write to a sibling ".tmp" file and rename it over
 * the target only after a 0 result. Downloads report integer result codes instead of throwing, and
 * most file helpers return false, 0, an empty string or null on failure. readCachedText combines
 * these: it refreshes a cached file by download, may switch the shared PathConfig host while
 * retrying, then decodes the file with EncryptedZipReader.
 */
package app.support2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.UserManager;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import app.util.BukaUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
    /**
     * Returns the whole file decoded with the platform default charset, or an empty string when
     * the file is missing or unreadable or any read fails. The buffer size and the length of the
     * single read both come from available(), which is relied on to give the file size.
     */
    public static String readText(File file) {
        byte[] buffer;
        if (!(file.exists() && file.canRead())) {
            return "";
        }
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            buffer = new byte[bufferedInputStream.available()];
            bufferedInputStream.read(buffer, 0, bufferedInputStream.available());
            String content = new String(buffer);
            bufferedInputStream.close();
            return content;
        } catch (Exception exc) {
            return "";
        }
    }

    public static String readTextFromPath(String path) {
        return readText(new File(path));
    }

    /**
     * Returns 1 without touching the network when skipExisting is set and the target already has a
     * non-zero length. Otherwise the body goes to filePath plus ".tmp", so a failed or partial
     * transfer never replaces the target. Codes from downloadAndVerify pass through unchanged, and
     * 4 means the final rename failed. For example "/x/a.jpg" is downloaded into "/x/a.jpg.tmp"
     * and renamed to "/x/a.jpg" only after a 0 result.
     */
    public static int downloadFile(String urlAddress, String filePath, boolean skipExisting, DownloadSession session, Map<String, String> headers) {
        File file = new File(filePath);
        if (skipExisting && file.exists() && getFileLength(file) != 0) {
            return 1;
        }
        String tempPath = filePath + ".tmp";
        int result = downloadAndVerify(urlAddress, tempPath, false, session, headers);
        if (result != 0) {
            return result;
        }
        if (!new File(tempPath).renameTo(file)) {
            return 4;
        }
        return 0;
    }

    /**
     * Delegates to downloadFile with no session, so no progress or finish callbacks are made.
     */
    public static int downloadFileWithoutListener(String urlAddress, String filePath, boolean skipExisting, Map<String, String> headers) {
        return downloadFile(urlAddress, filePath, skipExisting, null, null);
    }

    /**
     * Continues an interrupted download from the bytes already in the ".tmp" file, using that
     * file's length as the offset. An unreadable temp file restarts at 0. This method calls
     * downloadInternal directly, so an empty result is not turned into 7 as it is in downloadFile.
     */
    public static int downloadFileResumable(String urlAddress, String filePath, long originalSize, boolean skipExisting, DownloadSession session, Map<String, String> headers) {
        File file = new File(filePath);
        if (skipExisting && file.exists() && getFileLength(file) != 0) {
            return 1;
        }
        String tempPath = filePath + ".tmp";
        File tempFile = new File(tempPath);
        long offset = 0;
        if (tempFile.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(tempFile);
                offset = inputStream.available();
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // the length already read stays valid
                }
            } catch (IOException exc) {
                offset = 0;
            }
        }
        // Code 10 means the temp file is already longer than expected, and the check runs only for
        // a positive originalSize, so passing 0 disables it. Example: originalSize 5000 with a
        // 6000-byte temp file gives 10, and a 3000-byte temp file requests bytes from 3000 on.
        if (offset > originalSize && originalSize > 0) {
            return 10;
        }
        // Whether the bytes are appended to the temp file or overwrite it is decided inside
        // downloadInternal from the response status.
        int result = downloadInternal(urlAddress, tempPath, offset, false, session, headers);
        if (result != 0) {
            return result;
        }
        if (!new File(tempPath).renameTo(file)) {
            return 4;
        }
        return 0;
    }

    /**
     * The work created by MediaStoreSaver runs on an io scheduler thread, and ObserverCallback
     * receives the result on the main thread. The method returns at once and does not keep the
     * subscription, so the save cannot be cancelled from here.
     */
    public static void saveBitmapAsync(Context context, Bitmap bitmap, String title, int quality, ResultCallback2 callback) {
        Observable.create(new MediaStoreSaver(title, quality, context, bitmap)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new ObserverCallback(callback));
    }

    /**
     * Creates missing parent directories first, then replaces any existing content. Returns false
     * if the directories cannot be made or a write fails. FileWriter uses the platform default
     * charset.
     */
    public static boolean writeFile(String fileName, String content) {
        if (!ensureParentDirs(fileName)) {
            return false;
        }
        try {
            FileWriter writer = new FileWriter(fileName);
            writer.write(content, 0, content.length());
            writer.flush();
            writer.close();
            return true;
        } catch (IOException exc) {
            return false;
        }
    }

    /**
     * Like writeFile, but FileWriter opens in append mode, so existing content is kept and an
     * absent file is created.
     */
    public static boolean appendFile(String fileName, String content) {
        if (!ensureParentDirs(fileName)) {
            return false;
        }
        try {
            FileWriter writer = new FileWriter(fileName, true);
            writer.write(content, 0, content.length());
            writer.flush();
            writer.close();
            return true;
        } catch (IOException exc) {
            return false;
        }
    }

    /**
     * Jumps to the first item at once, then posts ScrollToTopTask so that it runs on the UI thread
     * after the current message, after the pending layout work.
     */
    public static void scrollToTop(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        recyclerView.scrollToPosition(0);
        recyclerView.post(new ScrollToTopTask(layoutManager, recyclerView));
    }

    /**
     * Applies only below API level 23 and only when one of the two BukaUtils device checks holds.
     * It scrolls down one pixel and back, so the net offset is unchanged but a scroll pass still
     * runs.
     */
    public static void refreshScrollFix(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (BukaUtils.isXiaomiDevice() || BukaUtils.isMeizuDevice()) {
                view.scrollBy(0, 1);
                view.scrollBy(0, -1);
            }
        }
    }

    public static String trimTrailingSlash(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String result = url.trim();
        if (result.endsWith("/")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Returns null when the file cannot be opened. The caller owns the returned stream and must
     * close it.
     */
    public static InputStream openFileStream(String filePath) {
        try {
            return new FileInputStream(filePath);
        } catch (FileNotFoundException exc) {
            return null;
        }
    }

    // Result codes: 0 done, 1 already present, 2 HTTP error or timeout, 3 other failure, 5 cancelled, 8 no directory
    private static int downloadInternal(String urlAddress, String filePath, long resumeOffset, boolean skipExisting, DownloadSession session, Map<String, String> headers) {
        URL url;
        HttpURLConnection connection = null;
        int responseCode;
        InputStream serverStream = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        // elapsedRealtime keeps the durations passed to onFinish unaffected by wall-clock changes.
        long startTime = SystemClock.elapsedRealtime();
        long elapsed = 0;
        int resultCode = 0;
        try {
            // An empty path or a directory that cannot be created returns 8 before any session
            // callback. The skip case returns 1 the same way, so onFinish is not called in either
            // case.
            if (!ensureParentDirExists(filePath)) {
                return 8;
            }
            File target = new File(filePath);
            if (skipExisting && target.exists()) {
                return 1;
            }
            url = new URL(urlAddress);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 10 seconds. A timeout surfaces as
            // SocketTimeoutException and yields 2.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (resumeOffset > 0) {
                // Asks the server for everything from resumeOffset on, for example "bytes=3000-"
                // after a 3000-byte partial file.
                connection.setRequestProperty("RANGE", "bytes=" + resumeOffset + "-");
            }
            if (headers != null) {
                for (String name : headers.keySet()) {
                    connection.setRequestProperty(name, headers.get(name));
                }
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            // Any status of 400 or above is reported to the session as a failure with the status
            // in the message, and returns 2 before any file is opened.
            if (responseCode >= 400) {
                String errorMessage = "responseCode:" + responseCode;
                if (session != null) {
                    session.onFinish(SystemClock.elapsedRealtime() - startTime, 1, errorMessage, urlAddress);
                }
                return 2;
            }
            // A resume was requested but the server did not answer 206 Partial Content, so the
            // body holds the whole file. The offset is dropped so the temp file is overwritten
            // rather than appended to.
            if (resumeOffset > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                resumeOffset = 0;
            }
            // This is -1 when the server sends no length, and for a 206 response it counts only
            // the remaining bytes. It is passed to onStart unchanged.
            int contentLength = connection.getContentLength();
            serverStream = connection.getInputStream();
            if (serverStream == null) {
                String errorMessage = "getInputStream failed" + responseCode;
                if (session != null) {
                    session.onFinish(SystemClock.elapsedRealtime() - startTime, 1, errorMessage, urlAddress);
                }
                return 2;
            }
            bufferedInputStream = new BufferedInputStream(serverStream);
            // Opens in append mode only when the server has confirmed a resume.
            fileOutputStream = new FileOutputStream(target, resumeOffset > 0);
            byte[] buffer = new byte[4096];
            boolean cancelled = false;
            if (session != null) {
                // onStart returning false cancels before any byte is read. The offset is narrowed
                // to int for the callback.
                cancelled = !session.onStart(contentLength, (int) resumeOffset, urlAddress);
            }
            // total counts only the bytes received in this call, excluding resumeOffset, and it is
            // updated only when a session exists.
            int total = 0;
            while (true) {
                if (cancelled) {
                    break;
                }
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
                if (session != null) {
                    total += read;
                    // A false return stops the loop, but the current chunk has already been
                    // written.
                    cancelled = !session.onProgress(total, urlAddress);
                }
            }
            // Both a completed loop and a cancelled loop report code 0 to onFinish. Only the
            // method's return value of 5 tells a cancel apart.
            elapsed = SystemClock.elapsedRealtime() - startTime;
            if (session != null) {
                session.onFinish(elapsed, 0, "", urlAddress);
            }
            if (cancelled) {
                resultCode = 5;
            }
        } catch (FileNotFoundException exc) {
            String errorMessage = "FileNotFoundException:" + exc.getMessage();
            resultCode = 3;
            if (session != null) {
                session.onFinish(SystemClock.elapsedRealtime() - startTime, 1, errorMessage, urlAddress);
            }
        } catch (MalformedURLException exc) {
            String errorMessage = "MalformedURLException:" + exc.getMessage();
            resultCode = 3;
            if (session != null) {
                session.onFinish(SystemClock.elapsedRealtime() - startTime, 1, errorMessage, urlAddress);
            }
        } catch (SocketTimeoutException exc) {
            String errorMessage = "SocketTimeoutException:" + exc.getMessage();
            resultCode = 2;
            if (session != null) {
                session.onFinish(SystemClock.elapsedRealtime() - startTime, 1, errorMessage, urlAddress);
            }
        } catch (IOException exc) {
            String errorMessage = "IOException:" + exc.getMessage();
            resultCode = 3;
            if (session != null) {
                session.onFinish(SystemClock.elapsedRealtime() - startTime, 1, errorMessage, urlAddress);
            }
        } catch (Exception ex) {
            String errorMessage = "Exception:" + ex.getMessage();
            resultCode = 3;
            if (session != null) {
                session.onFinish(SystemClock.elapsedRealtime() - startTime, 1, errorMessage, urlAddress);
            }
        } finally {
            // Runs on every exit from the try, including the early returns, so the connection is
            // released and all three streams are closed.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (serverStream != null) {
                    serverStream.close();
                }
            } catch (IOException ignored) {
                // 关闭流失败忽略
            }
        }
        return resultCode;
    }

    /**
     * True only if the file exists and is both readable and writable.
     */
    public static boolean canReadWrite(File file) {
        return file.exists() && file.canRead() && file.canWrite();
    }

    /**
     * An empty or null path gives false without touching the file system.
     */
    public static boolean isPathReadWritable(String filePath) {
        return !TextUtils.isEmpty(filePath) && canReadWrite(new File(filePath));
    }

    /**
     * Creates the file and its parent directories when they are absent, then overwrites the file
     * with the whole stream in 1 KB chunks. Returns false for a null stream, an unwritable file or
     * any I/O failure. The given stream is closed once copying starts, whether or not it succeeds,
     * but it is not closed on the earlier false returns.
     */
    public static boolean copyStreamToFile(InputStream stream, File file) {
        FileOutputStream outputStream;
        if (stream == null) {
            return false;
        }
        try {
            if (!file.exists()) {
                File parent = file.getParentFile();
                parent.mkdirs();
                file.createNewFile();
            }
            if (!file.canWrite()) {
                return false;
            }
            outputStream = null;
        } catch (IOException exc) {
            return false;
        }
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (FileNotFoundException exc) {
            return false;
        } catch (IOException exc) {
            return false;
        } finally {
            try {
                stream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
                // 关闭资源失败忽略
            }
        }
    }

    /**
     * Deletes the children depth first and then the target. The children's results are ignored, so
     * the return value only says whether the target itself was deleted, and that fails for a
     * directory if any child remained. A SecurityException raised before the final delete
     * propagates to the caller.
     */
    public static boolean deleteRecursively(File target) throws SecurityException {
        if (target == null) {
            return false;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(children[i]);
                }
            }
        }
        try {
            return target.delete();
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps deleteRecursively and turns a SecurityException into false.
     */
    public static boolean deletePath(String path) {
        File target = new File(path);
        try {
            return deleteRecursively(target);
        } catch (SecurityException ex) {
            return false;
        }
    }

    /**
     * Unlike deleteRecursively, this stops at the first child that cannot be deleted and returns
     * false, leaving the remaining children and the directory in place. A missing target gives
     * false, as does an entry that is neither a file nor a directory. A file delete that throws
     * also ends at the final false.
     */
    public static boolean deleteFileTree(File target) {
        if (target == null || !target.exists()) {
            return false;
        }
        if (target.isFile()) {
            try {
                return target.delete();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } else if (target.isDirectory()) {
            File[] children = target.listFiles();
            for (File child : children) {
                if (!deleteFileTree(child)) {
                    return false;
                }
            }
            try {
                return target.delete();
            } catch (Exception exc) {
                exc.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void clearDirectory(String path) {
        // listFiles gives null when the path is not a readable directory, and then nothing
        // happens. Each child is removed with deleteRecursively, and individual failures are
        // ignored.
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    /**
     * Returns false when nothing exists at the path, otherwise the result of deleteFileTree.
     */
    public static boolean deletePathIfExists(String path) {
        File target = new File(path);
        if (target.exists()) {
            return deleteFileTree(target);
        }
        return false;
    }

    /**
     * Downloads straight into filePath without a rename. Codes 2, 3 and 5 are returned as they
     * are. Any other result, including 0, 1 and 8, becomes 7 when the file is then missing or
     * empty. For example, a successful transfer of a zero-byte body returns 7, and 8 becomes 7
     * because no file was created.
     */
    public static int downloadAndVerify(String urlAddress, String filePath, boolean skipExisting, DownloadSession session, Map<String, String> headers) {
        int result = downloadInternal(urlAddress, filePath, 0, skipExisting, session, headers);
        if (result == 2 || result == 3 || result == 5) {
            return result;
        }
        if (getPathFileLength(filePath) <= 0) {
            return 7;
        }
        return result;
    }

    /**
     * Opens the URL with 10-second connect and read timeouts and returns null on any I/O failure.
     * The caller owns the returned stream.
     */
    public static InputStream openUrlStream(String urlAddress) {
        try {
            URL url = new URL(urlAddress);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            return connection.getInputStream();
        } catch (IOException exc) {
            return null;
        }
    }

    /**
     * path must not be null. An empty string counts as invalid, and otherwise the result is
     * whether anything exists at that path.
     */
    public static boolean isPathValid(String path) {
        if (path.equals("")) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * False for a missing file or for one whose length reads as 0.
     */
    public static boolean hasFileContent(String filePath) {
        return getPathFileLength(filePath) != 0;
    }

    public static boolean isExistingDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * Collects the stored conversations whose first reply maps to feedbackType through
     * getFeedbackType, and skips conversations without replies. A new FeedbackAgent is created on
     * each call, and the list is ordered by ConversationTimeComparator before it is returned.
     */
    public static List<Conversation> getFeedbackConversations(Context context, int feedbackType) {
        ArrayList<Conversation> matched = new ArrayList<>();
        FeedbackAgent agent = new FeedbackAgent(context);
        for (String id : agent.getAllConversationIds()) {
            Conversation conversation = agent.getConversationById(id);
            if (conversation != null && conversation.getReplyList().size() > 0) {
                Reply firstReply = conversation.getReplyList().get(0);
                if (feedbackType == getFeedbackType(context, firstReply.getContent())) {
                    matched.add(conversation);
                }
            }
        }
        Collections.sort(matched, new ConversationTimeComparator());
        return matched;
    }

    /**
     * Matches a bracketed tag only at the very start of content, using the shortest match. The tag
     * is compared in order with the first four entries of the feedback_types array, which map to
     * 101 through 104. Null, empty, untagged or unknown content gives 104. For example, if
     * labels[1] equals the tag at the start of "【tag】text", the result is 102. The array needs at
     * least four entries whenever the tag fails the first three comparisons.
     */
    public static int getFeedbackType(Context context, String content) {
        String[] labels = context.getResources().getStringArray(R.array.feedback_types);
        int typeId = 104;
        if (content != null && !content.equals("")) {
            Pattern pattern = Pattern.compile("\\A【.*?】");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                String tag = matcher.group();
                if (tag == null) {
                    return typeId;
                }
                if (labels[0].equals(tag)) {
                    typeId = 101;
                } else if (labels[1].equals(tag)) {
                    typeId = 102;
                } else if (labels[2].equals(tag)) {
                    typeId = 103;
                } else if (labels[3].equals(tag)) {
                    typeId = 104;
                }
            }
        }
        return typeId;
    }

    /**
     * Takes available() on a fresh stream as the file length. Any I/O failure, including a missing
     * file, yields 0.
     */
    public static int getFileLength(File file) {
        int length = 0;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            length = inputStream.available();
            inputStream.close();
        } catch (IOException ignored) {
            // 忽略
        }
        return length;
    }

    /**
     * Checks existence first, so a missing file returns 0 without opening a stream.
     */
    public static int getPathFileLength(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return 0;
        }
        return getFileLength(file);
    }

    /**
     * Only code 108 is treated as an expired session. For it, the user is logged out, a stock
     * message is used when none is given, and a dialog offering relogin or acknowledgement is
     * shown that back presses and outside touches cannot dismiss; true is then returned. Any other
     * code shows a non-empty message as a plain alert and returns false.
     */
    public static boolean showFeedbackDialog(Context context, int code, String message) {
        if (code != 108) {
            if (!TextUtils.isEmpty(message)) {
                BukaUtils.showAlert(context, message);
            }
            return false;
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.session_expired);
        }
        // The logout happens before the dialog appears, so both buttons act on a signed-out state.
        UserManager.getInstance().logout(context);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.note);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.relogin, new OpenMainClickListener(context));
        dialogBuilder.setNegativeButton(R.string.iknow, new OpenHomeClickListener(context));
        Dialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }

    /**
     * A null response gives false. Otherwise its retCode and msg are passed to showFeedbackDialog.
     */
    public static boolean showDialogFor(Context context, BaseResponse response) {
        if (response != null) {
            return showFeedbackDialog(context, response.retCode, response.msg);
        }
        return false;
    }

    /**
     * Compares Build.MODEL with a fixed set of exact names and prefixes, and only one comparison
     * ignores case.
     */
    public static boolean isSpecialModel() {
        String model = Build.MODEL;
        return model.equals("M040") ||
                model.equals("M045") ||
                model.startsWith("M35") ||
                model.startsWith("M46") ||
                model.equalsIgnoreCase("MX4") ||
                model.equals("MX4 Pro") ||
                model.equals("m1 note") ||
                model.equals("m1");
    }

    /**
     * True when the channel from ChannelHelper equals the fixed literal. getChannel must not
     * return null here.
     */
    public static boolean isMeizu2Channel() {
        return ChannelHelper.getChannel().equals("meizu2");
    }

    // Downloads the file again when it is missing or older than one hour
    public static String readCachedText(String key) {
        // Without mounted external storage the path stays empty, so isPathValid fails and a
        // download is always attempted.
        String path = "";
        if (PathConfig.isSdMounted()) {
            path = String.format("%s/%s/%s/%s.ext",
                    PathConfig.getAppExternalDir(),
                    "acme",
                    "ext",
                    key);
        }
        boolean needsDownload = true;
        if (isPathValid(path)) {
            File cacheFile = new File(path);
            Calendar now = Calendar.getInstance();
            if (now != null) {
                // Example: a file modified 30 minutes ago gives 1800000 and counts as fresh, while
                // one from 2 hours ago gives 7200000 and triggers a download. A negative diff,
                // from a modification time in the future, also triggers one.
                long diff = now.getTimeInMillis() - cacheFile.lastModified();
                needsDownload = diff > 3600000 || diff < 0;
            }
        }
        if (needsDownload) {
            int result = downloadFileWithoutListener(PathConfig.getExtUrl(key), path, false, null);
            // Other hosts are tried only when the first attempt fails and AccountManager2 reports
            // a non-zero status. Each try calls PathConfig.setHost, which changes the host that
            // getExtUrl uses afterwards. The host stays on the one that succeeded, or on the last
            // one tried if all of them fail.
            if (result != 0 && AccountManager2.getInstance().getStatus() != 0) {
                String currentHost = PathConfig.getHost();
                String[] hosts = PathConfig.serverHosts;
                for (String host : hosts) {
                    if (!host.equals(currentHost)) {
                        PathConfig.setHost(host);
                        result = downloadFileWithoutListener(PathConfig.getExtUrl(key), path, false, null);
                        if (result == 0) {
                            break;
                        }
                    }
                }
            }
            if (result != 0) {
                return "";
            }
        }
        // The file is decoded by EncryptedZipReader and its text form is returned. An empty string
        // is returned when the file cannot be opened or load reports failure.
        boolean loaded = false;
        EncryptedZipReader reader = new EncryptedZipReader();
        reader.setKey(0, 0);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            loaded = reader.load(inputStream);
        } catch (FileNotFoundException exc) {
            exc.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
        }
        if (!loaded) {
            return "";
        }
        return reader.toString();
    }

    /**
     * The directory is everything before the last '/', and a path with no '/' is itself treated as
     * the directory; for example "a/b/c.txt" makes "a/b". Returns true when the directory already
     * exists, and false for an empty path or when mkdirs fails or throws. filePath must not be
     * null.
     */
    public static boolean ensureParentDirs(String filePath) {
        if (filePath.equals("")) {
            return false;
        }
        String directory = null;
        int separatorIndex = filePath.lastIndexOf('/');
        if (separatorIndex != -1) {
            directory = filePath.substring(0, separatorIndex);
        } else {
            directory = filePath;
        }
        File file = new File(directory);
        if (file.exists()) {
            return true;
        }
        try {
            return file.mkdirs();
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when this call created the file. An existing file, an empty path or a
     * creation error gives false. Missing parent directories are created first, and the outcome of
     * that step is ignored.
     */
    public static boolean createFileIfMissing(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean created = false;
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            try {
                created = file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return created;
    }

    /**
     * Uses the same directory rule as ensureParentDirs, but an exception from mkdirs propagates
     * instead of becoming false. downloadInternal maps a false result to 8.
     */
    public static boolean ensureParentDirExists(String filePath) {
        if (filePath.equals("")) {
            return false;
        }
        String directory = null;
        int separatorIndex = filePath.lastIndexOf('/');
        if (separatorIndex != -1) {
            directory = filePath.substring(0, separatorIndex);
        } else {
            directory = filePath;
        }
        File file = new File(directory);
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * downloadInternal calls these synchronously on its own thread: onStart once after the
     * response is accepted, onProgress after each written chunk, and onFinish for each call that
     * gets past the directory and skip checks. Returning false from onStart or onProgress cancels
     * the transfer.
     */
    public interface DownloadSession {
        /**
         * resultCode is 1 for failures and 0 when the read loop ended, whether it completed or was
         * cancelled. durationMillis is measured from the start of the call.
         */
        void onFinish(long durationMillis, int resultCode, String message, String urlAddress);

        /**
         * downloadedBytes is the running total for this call and does not include the resume
         * offset.
         */
        boolean onProgress(int downloadedBytes, String urlAddress);

        /**
         * totalBytes is the response Content-Length, or -1 when it is unknown. startOffset is the
         * resume offset, or 0 when the server ignored the range.
         */
        boolean onStart(int totalBytes, int startOffset, String urlAddress);
    }
}
