/*
 * Runs a screen for writing a locally stored article, or carrying on with one, that has a title, a
 * body mixing text with picture markers, an optional summary and a category taken from a server
 * list. onCreate reads uid and articleId from the intent, or from saved state when that exists,
 * and loads any existing draft from ArticleStore. It rebuilds the draft's body on a background
 * task, then shows the cached categories and asks the server for fresh ones. Pictures picked in
 * another screen come back through onActivityResult, are copied or recompressed into temporary
 * files, and are inserted into the editor. saveArticle writes the draft and one picture row per
 * image span, then deletes the temporary files the body no longer uses. The finishing and
 * pickingImages flags decide whether onPause autosaves.
 */
package cn.elvetro.manga.download.activity;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.badge.BadgeCounter;
import app.support.KeyboardWatcher;
import app.support2.DocumentUtils;
import app.support2.FileUtil;
import app.support2.ScaledBitmap;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaListResult;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.UserPrefs;
import cn.elvetro.manga.md.db.editor.Article;
import cn.elvetro.manga.md.db.editor.ArticlePic;
import cn.elvetro.manga.md.db.editor.ArticleStore;
import cn.elvetro.manga.md.fragment.FragmentDialogEditWarning;
import cn.elvetro.manga.md.widget.FlowTagLayout;
import cn.elvetro.manga.md.widget.ViewPicAndTextEditor;
import cn.elvetro.manga.md.widget.web.BukaWebView;
import cn.elvetro.manga.ui.BukaBaseActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.handmark.pulltorefresh.library.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.ActivityLauncher;

/**
 * Handles clicks for send, the two type tabs, the picture button and preview, and reloads the
 * category list when the status box's retry button is pressed.
 */
public class ActivityEditArticle extends BukaBaseActivity implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
    /**
     * Zero means no user was passed; onCreate calls finish in that case.
     */
    private int uid;
    /**
     * Stays -1 for a new draft until insertArticle returns an id in saveArticle; it goes into the
     * instance state and into the tag screen's intent.
     */
    private long articleId = -1;
    private ArticleStore articleDao;
    /**
     * Null for a new draft until the first saveArticle creates it; confirmDiscard compares the
     * current fields against it to decide whether anything changed.
     */
    private Article editingArticle;
    EditText titleEdit;
    private EditText summaryEdit;
    ViewPicAndTextEditor contentEditor;
    private FlowTagLayout classTagLayout;
    /**
     * Filled from the preference cache in onCreate and replaced by the server list; the adapter
     * reads it directly, and an item's position here is the index passed to setSelectItem.
     */
    List<String> classNames = new ArrayList<String>();
    private ClassListAdapter classAdapter =new ClassListAdapter();
    /**
     * A value of 1 hides the summary field; 0 shows it and makes it required on send; saveArticle
     * stores the value through setOriginal.
     */
    private int articleType = 1;
    private ProgressDialog progressDialog;
    /**
     * One third of the screen width, set in onCreate; decodeScaledImage uses it both as the decode
     * target and as the display width given to the editor.
     */
    private int imageMaxWidth;
    private LoadClassListTask loadClassListTask;
    private ImageView tabOneIcon, tabTwoIcon;
    private TextView tabOneLabel, tabTwoLabel;
    /**
     * The chosen category name, stored as the article's type and matched against classNames by
     * string equality.
     */
    String selectedClass;
    /**
     * finishing is set before the paths that leave the screen so that onPause does not autosave
     * again; pickingImages stays set while the picture chooser is open so that opening the chooser
     * saves nothing.
     */
    private boolean finishing,pickingImages;
    private SpanClearingWatcher spanClearingWatcher = new SpanClearingWatcher();
    private ViewDownloadStatusBox statusBox;
    /**
     * Returning an empty string drops the whole inserted chunk when any character in it matches,
     * so a pasted string with one matching character is rejected entirely; returning null keeps
     * the input as typed.
     */
    private InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        // The match runs on the full source rather than the start..end range, so any match
        // anywhere in the source sequence rejects the insertion.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Holds a decoded bitmap together with the display size that decodeScaledImage worked out,
     * which may differ from the bitmap's own size. It also keeps the file path that the editor
     * receives with the picture.
     */
    private class LoadedImage {
        private Bitmap bitmap = null;
        private String path = null;
        private int width, height;

        public LoadedImage(Bitmap bitmap, int width, int height, String path) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.path = path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * On first use this shows the warning dialog and marks the hint as read as soon as the dialog
     * is shown, so closing it without the button still counts as read. In that case the editor
     * starts only from the dialog's click listener.
     */
    public static void openEditor(Activity activity) {
        if (!AppPrefs.getInstance().isHadReadEditHint(activity)) {
            // A final copy of the parameter so that the anonymous listener can capture it.
            final Activity cacheActivity = activity;
            final FragmentDialogEditWarning warningDialog = new FragmentDialogEditWarning();
            warningDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            warningDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startEditorOrLogin(cacheActivity);
                    warningDialog.dismiss();
                }
            });
            warningDialog.show(activity.getFragmentManager(), "warning");
            AppPrefs.getInstance().setHadReadEditHint(activity, true);
        } else {
            startEditorOrLogin(activity);
        }
    }

    /**
     * When the discovery-article lock is set, this shows the lock message instead of opening the
     * editor. Otherwise it starts the editor with the current user's id as the uid extra.
     */
    private static void startEditorOrLogin(Context context) {
        if (UserPrefs.isDiscoveryArticleLocked(context)) {
            BukaUtils.showAlert(context, UserPrefs.getDiscoveryArticleLockedMessage(context));
        } else {
            Intent intent = new Intent(context, ActivityEditArticle.class);
            intent.putExtra("uid", UserManager.getInstance().getUser().getUserId());
            context.startActivity(intent);
        }
    }
    @Override
    public void onRetry(int msg) {
        loadClassList();
    }

    /**
     * After each change to the title, this strips every CharacterStyle span, so pasted bold,
     * colour and similar styling does not survive; the characters themselves stay unchanged.
     */
    private class SpanClearingWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            CharacterStyle[] spans = s.getSpans(0, s.length(), CharacterStyle.class);
            for (CharacterStyle span : spans) {
                s.removeSpan(span);
            }
        }
    }

    /**
     * In the background this splits the stored content at [img]...[/img] markers and publishes the
     * pieces in document order, text as String and pictures as LoadedImage. onProgressUpdate
     * appends each piece at the cursor on the UI thread, so the rebuilt body keeps the stored
     * order; the progress dialog covers the whole load.
     */
    private class LoadArticleContentTask extends ThreadPoolTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(ActivityEditArticle.this, getResources().getString(R.string.waiting));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgressDialog(ActivityEditArticle.this);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values == null || values.length <= 0)
                return;
            Object val = values[0];
            // Pictures go to the editor with the display width and height that decodeScaledImage
            // computed.
            if (val instanceof LoadedImage) {
                LoadedImage loadedImage = (LoadedImage) val;
                contentEditor.insertImage(loadedImage.getPath(), loadedImage.getBitmap(), loadedImage.getWidth(),
                        loadedImage.getHeight());
            } else {
                // Inserts the text at the cursor and moves the cursor just past it so that the
                // next piece lands after it; with the cursor at 5 and the piece "abc", the
                // selection ends at 8.
                EditText editText = contentEditor;
                String paragraph = (String) val;
                Editable edit = editText.getEditableText();
                int position = editText.getSelectionStart();
                edit.insert(position, paragraph);
                editText.setText(edit);
                editText.setSelection(position + paragraph.length());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!TextUtils.isEmpty(editingArticle.getContent())) {
                // The lazy (.+?) makes two markers in a row match separately, and group 1 is the
                // path. For "hi[img]/a.jpg[/img]yo" the pieces come out as "hi", the picture
                // /a.jpg, then "yo".
                Pattern p = Pattern.compile("\\[img\\](.+?)\\[\\/img\\]");
                Matcher m = p.matcher(editingArticle.getContent());

                // split the stored content into text parts and [img] pictures
                int prevStart = 0;
                while (m.find()) {
                    int start = m.start();
                    // Takes the text between the end of the previous marker and the start of this
                    // one; it may be empty and is still published.
                    String text = editingArticle.getContent().subSequence(prevStart, start).toString();
                    publishProgress((Object) text);
                    LoadedImage loadedImage = decodeScaledImage(m.group(1));
                    // A picture that fails to decode is left out of the rebuilt body, while the
                    // text around it is kept.
                    if (loadedImage.bitmap != null) {
                        publishProgress(loadedImage);
                    }
                    prevStart = m.end();
                }
                // Every marker has a length above zero, so prevStart is still 0 only when nothing
                // matched, and the whole content is published as one text piece.
                if (prevStart == 0) {
                    publishProgress(editingArticle.getContent());
                } else {
                    String text = editingArticle.getContent()
                            .subSequence(prevStart, editingArticle.getContent().length()).toString();
                    publishProgress((Object) text);
                }
            }
            return null;
        }
    }

    /**
     * Supplies the category labels to FlowTagLayout. A fresh view is inflated for each position
     * without reuse, and every label gets the same background drawable.
     */
    private class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classNames == null ? 0 : classNames.size();
        }

        @Override
        public Object getItem(int i) {
            return classNames == null ? null : classNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            return classNames == null ? 0 : i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = getLayoutInflater().inflate(R.layout.view_edit_class_item, parent, false);
            TextView label = (TextView) itemView.findViewById(R.id.tv_tag);
            label.setBackgroundResource(R.drawable.bg_edit_class_item_selected);
            label.setText(classNames.get(position));
            return itemView;
        }
    }

    /**
     * Copies the caller's path list so that later changes to that list do not affect the task. For
     * each path it prepares a temporary file and decodes it off the UI thread, then inserts the
     * result on the UI thread.
     */
    private class SaveImagesTask extends ThreadPoolTask<Void, LoadedImage, Void> {
        private ArrayList<String> pendingPaths;

        public SaveImagesTask(ArrayList<String> paths) {
            pendingPaths = new ArrayList<String>();
            pendingPaths.addAll(paths);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(ActivityEditArticle.this, getResources().getString(R.string.waiting));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgressDialog(ActivityEditArticle.this);
        }

        @Override
        protected void onProgressUpdate(LoadedImage... values) {
            super.onProgressUpdate(values);
            if (values == null || values.length <= 0)
                return;
            LoadedImage loadedImage = values[0];
            if (loadedImage != null) {
                ViewPicAndTextEditor editor = contentEditor;
                Editable edit = editor.getEditableText();
                int selectionStart = editor.getSelectionStart();
                // start the picture on a new line
                if (selectionStart != 0 && edit.charAt(selectionStart - 1) != '\n') {
                    editor.insertLineBreak();
                }
                editor.insertImage(loadedImage.getPath(), loadedImage.getBitmap(), loadedImage.getWidth(),
                        loadedImage.getHeight());
                editor.insertLineBreak();
                editor.insertLineBreak();
            } else {
                Toast.makeText(ActivityEditArticle.this, getString(R.string.article_pic_load_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Null or empty entries are skipped. Paths that give no temporary file or no bitmap
            // are skipped as well, with no message.
            for (String path : pendingPaths) {
                if (path != null && path.length() > 0) {
                    String filePath = prepareImageFile(path);
                    LoadedImage loadedImage = decodeScaledImage(filePath);
                    if (!TextUtils.isEmpty(filePath) && loadedImage.bitmap != null) {
                        publishProgress(loadedImage);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Makes an editor-owned copy of the picture behind a content Uri string and returns its
     * temporary path, or null. The size reported by available() on the opened descriptor decides
     * the route. Files over 1 MiB are downscaled and recompressed as JPEG, and smaller ones are
     * copied byte for byte. If opening the descriptor fails, size stays 0 and the copy route is
     * taken.
     */
    private String prepareImageFile(String path) {
        int size = 0;
        try {
            // 打开文件
            FileDescriptor fileDescriptor = activityContext.getContentResolver().openFileDescriptor(Uri.parse(path),
                    "r").getFileDescriptor();

            FileInputStream fis = new FileInputStream(fileDescriptor);

            size = fis.available(); // 得到文件大小
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int MB_1 = 1024 * 1024;
        // A 2.5 MiB photo takes the recompression route, while an 800 KiB one is copied as it is.
        if (size > MB_1) {
            final int MPIXEL_3 = 3 * 1000 * 1000;
            // Asks for a bitmap bounded by the 3,000,000 figure in MPIXEL_3 before compressing.
            ScaledBitmap scaledBitmap = BukaUtils.loadScaledBitmap(path, MPIXEL_3);
            if (scaledBitmap.bitmap != null) {
                // lower the quality until the compressed image is below 1mb
                int quality = 100;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality runs 100, 80, 60, 40, 20, with at most five attempts. The loop stops
                // once the output is at or below 1 MiB, or after the attempt at 20 because quality
                // then reaches 0, so the last output can still be above 1 MiB.
                do {
                    out.reset();
                    scaledBitmap.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    quality -= 20;
                } while (out.size() > MB_1 && quality > 0);
                // The path is registered in tempPicPaths before the write, so a file whose write
                // failed still gets removed by deleteTempFiles.
                String newPath = createTempPicPath();
                try {
                    File file = new File(newPath);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(out.toByteArray());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return newPath;
                } catch (IOException e) {
                    return null;
                }
            }
        } else {
            // The new path is returned whether or not a stream could be opened; the bitmap check
            // in SaveImagesTask filters out files that do not decode.
            String newPath = createTempPicPath();
            InputStream inputStream = DocumentUtils.openInputStream(Uri.parse(path));
            if (inputStream != null) {
                FileUtil.copyStreamToFile(inputStream, new File(newPath));
            }
            return newPath;
        }
        return null;
    }

    /**
     * The first decode reads only the bounds. The sample size is the source width divided by
     * imageMaxWidth, rounded, when the source is wider, and the second pass decodes the pixels.
     * The reported display width is always imageMaxWidth, and the height keeps the source's aspect
     * ratio.
     */
    private LoadedImage decodeScaledImage(String path) {
        LoadedImage loadedImage;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        int srcWidth = bitmapOptions.outWidth;
        int srcHeight = bitmapOptions.outHeight;
        // With imageMaxWidth 360, a 1440-pixel-wide source gives a scale of 4, and a
        // 200-pixel-wide source gives 1.
        int scale = (srcWidth > imageMaxWidth) ? Math.round((float) srcWidth * 1.0f / imageMaxWidth) : 1;
        bitmapOptions.inSampleSize = scale;
        bitmapOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        // The float division keeps the ratio: a 1440x1080 source at width 360 gives a height of
        // 1080/1440*360 = 270, and a 200x100 source is reported as 360x180.
        loadedImage = new LoadedImage(bitmap, imageMaxWidth, (int) ((float) srcHeight / srcWidth * imageMaxWidth), path);
        return loadedImage;
    }

    /**
     * Lists every file made by createTempPicPath that has not yet been deleted or released by
     * deleteTempFiles.
     */
    private List<String> tempPicPaths = new ArrayList<String>();
    public static final String ARTICLE_PIC_DIR = PathConfig.getAppExternalDir() +"/elvetro/articlepic/";

    /**
     * A random UUID name, with no extension, keeps repeated picks from colliding in the shared
     * directory.
     */
    private String createTempPicPath() {
        String path = null;
        FileUtil.ensureParentDirs(ARTICLE_PIC_DIR);
        path = ARTICLE_PIC_DIR + "pic-" + UUID.randomUUID().toString();
        FileUtil.createFileIfMissing(path);
        tempPicPaths.add(path);
        return path;
    }

    /**
     * The paths to keep are first dropped from tracking; every other tracked file is then deleted
     * from disk and from the list. With [a, b, c] tracked and [b] kept, a and c are deleted, the
     * list ends empty, and b stays on disk and is no longer tracked.
     */
    final void deleteTempFiles(List<String> paths) {
        if (paths != null)
            tempPicPaths.removeAll(paths);
        Iterator<String> itor = tempPicPaths.iterator();
        while (itor.hasNext()) {
            String path = itor.next();
            FileUtil.deletePath(path);
            itor.remove();
        }
    }

    /**
     * Sets finishing so that onPause skips the autosave when the screen is left. An unchanged
     * draft leaves at once, showing the saved-draft toast only when title and content are both
     * filled. A changed one shows a dialog whose two buttons go to the exit listeners.
     */
    final void confirmDiscard() {
        finishing = true;
        String title = ActivityLauncher.getText(titleEdit);
        String content = contentEditor.getText().toString();
        // Because && binds tighter than ||, this reads as: an existing draft whose title, content
        // and category (both empty or equal) all match, or a new draft with an empty title and
        // blank content. Editing one character of an existing title makes both halves false and
        // brings up the dialog.
        boolean unchanged = editingArticle != null
                && title.equals(editingArticle.getTitle())
                && content.equals(editingArticle.getContent())
                && (TextUtils.isEmpty(selectedClass) && TextUtils.isEmpty(editingArticle.getType())
                        || !TextUtils.isEmpty(selectedClass) && selectedClass.equals(editingArticle.getType()))
                || editingArticle == null && TextUtils.isEmpty(title) && TextUtils.isEmpty(content.trim());
        if (!unchanged) {
            // The message depends on whether a stored draft already exists.
            String discardText = getString(editingArticle == null ? R.string.editor_discard1
                    : R.string.editor_discard2);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditArticle.this);
            builder.setMessage(discardText);
            builder.setNegativeButton(getString(R.string.action_abandon), new EditArticleExitListener(this));
            builder.setPositiveButton(getString(R.string.action_return), new EditArticleExitConfirmListener(this));
            builder.show();
        } else {
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.article_draft_saved, Toast.LENGTH_SHORT).show();
            }
            super.onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    /**
     * Does nothing when title, content and summary are all empty. Otherwise it updates the
     * existing row, or inserts a new one and keeps the returned id. It then rebuilds the picture
     * rows from the image spans currently in the body and finally deletes the temporary files that
     * are no longer referenced.
     */
    final void saveArticle(int status){
        String title = ActivityLauncher.getText(titleEdit);
        String content = contentEditor.getText().toString();
        String summary = ActivityLauncher.getText(summaryEdit);

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(summary))
            return;
        Date date = new Date();
        if (editingArticle != null) {
            editingArticle.setTitle(title);
            editingArticle.setContent(content);
            editingArticle.setStatus(status);
            editingArticle.setType(selectedClass);
            editingArticle.setDate(date);
            editingArticle.setOriginal(articleType);
            editingArticle.setSource(summary);
            articleDao.updateArticle(editingArticle);
        } else {
            editingArticle = new Article(null, uid, title, content, status, null, date, selectedClass,null, null,
                    articleType, summary,null);
            articleId = articleDao.insertArticle(editingArticle);
        }
        // All picture rows for the article are cleared first, so pictures removed from the body do
        // not keep rows.
        articleDao.deleteArticlePics(articleId);

        Editable edit = contentEditor.getEditableText();
        ImageSpan[] spans = edit.getSpans(0, edit.length(), ImageSpan.class);

        ArrayList<String> articlePics = new ArrayList<String>();

        for (ImageSpan span : spans) {
            // The replace calls strip the marker tags from the text the span covers;
            // "[img]/dir/pic-1[/img]" becomes "/dir/pic-1".
            CharSequence spanContent = edit.subSequence(edit.getSpanStart(span), edit.getSpanEnd(span));
            String path = spanContent.toString().replace("[img]", "").replace("[/img]", "");
            ArticlePic editingArticlePic = new ArticlePic(null, path, articleId, null, null, null);
            articleDao.insertArticlePic(editingArticlePic);
            articlePics.add(path);
        }
        // Passing the referenced paths keeps their files, and every other temporary file made in
        // this session is deleted.
        deleteTempFiles(articlePics);
    }

    /**
     * Type 1 highlights the first tab and hides the summary; any other value highlights the second
     * tab and shows the summary.
     */
    private void updateTabState() {
        if (articleType == 1) {
            tabOneIcon.setImageResource(R.drawable.ic_tab_checked);
            tabOneLabel.setTextColor(getResources().getColor(R.color.buka_app_title));
            tabTwoIcon.setImageResource(R.drawable.ic_tab_unchecked);
            tabTwoLabel.setTextColor(getResources().getColor(R.color.text_title));
            summaryEdit.setVisibility(View.GONE);
        } else {
            tabOneIcon.setImageResource(R.drawable.ic_tab_unchecked);
            tabOneLabel.setTextColor(getResources().getColor(R.color.text_title));
            tabTwoIcon.setImageResource(R.drawable.ic_tab_checked);
            tabTwoLabel.setTextColor(getResources().getColor(R.color.buka_app_title));
            summaryEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the tag whose name equals selectedClass, if one does. When no category has been
     * chosen and exactly one exists, that one becomes both selected and chosen. A selectedClass
     * with no match keeps its value, with no tag highlighted.
     */
    private void selectClassFromList() {
        if (!TextUtils.isEmpty(selectedClass)) {
            for (int index = 0; index < classNames.size(); index++) {
                if (selectedClass.equals(classNames.get(index))) {
                    classTagLayout.setSelectItem(index);
                    return;
                }
            }
        } else if (classNames.size() == 1) {
            // if only one category, choose the first.
            selectedClass = classNames.get(0);
            classTagLayout.setSelectItem(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id for the send button, the two tabs, the picture button and the
        // preview button.
        switch (view.getId()) {
            case R.id.chapterSend:

                String summary = ActivityLauncher.getText(summaryEdit);
                String title = ActivityLauncher.getText(titleEdit);
                String content = contentEditor.getText().toString();
                boolean canPost = false;
                // The checks run in order (category, summary when the type is 0, title, then
                // trimmed content), and only the first failure shows a toast; with type 1, an
                // empty summary passes.
                if (TextUtils.isEmpty(selectedClass)) {
                    Toast.makeText(this, getString(R.string.article_class_null), Toast.LENGTH_SHORT).show();
                } else if (articleType == 0 && TextUtils.isEmpty(summary)) {
                    Toast.makeText(this, getString(R.string.article_summary_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(title)) {
                    Toast.makeText(this, getString(R.string.article_title_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(this, getString(R.string.article_content_null), Toast.LENGTH_SHORT).show();
                } else {
                    canPost = true;
                }
                if (canPost) {
                    // Saving first gives a new draft its articleId before that id goes to the tag
                    // screen, and finishing stops the onPause that follows from saving again.
                    finishing = true;
                    saveArticle(0);
                    Intent intent = new Intent(this, ActivityAddArticleTag.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("articleTitle", title);
                    intent.putExtra("articleContent", content);
                    intent.putExtra("articleId", articleId);
                    // Request code 12 comes back to onActivityResult; an OK result closes this
                    // editor.
                    startActivityForResult(intent, 12);
                }
                break;
            case R.id.top:
                articleType = 1;
                updateTabState();
                break;
            case R.id.bottom:
                articleType = 0;
                updateTabState();
                break;
            case R.id.btnSelectPic:
                contentEditor.requestFocus();
                Editable edit = contentEditor.getEditableText();
                ImageSpan[] spans = edit.getSpans(0, edit.length(), ImageSpan.class);
                // Thirty image spans is the cap; with 27 already present, the chooser is allowed 3
                // more.
                if (spans.length >= 30) {
                    Toast.makeText(this, getString(R.string.editor_insert_pic_count_overflow), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // This keeps onPause from autosaving while the chooser covers the editor;
                    // onActivityResult clears it again.
                    pickingImages = true;
                    int imageLeft = 30 - spans.length;
                    Intent intent = new Intent(this, ActivitySelectPic.class);
                    intent.putExtra("select_mode", 1);
                    intent.putExtra("select_count_max", imageLeft);
                    startActivityForResult(intent, 11);
                }
                break;
            case R.id.preview:
                String previewTitle = titleEdit.getText().toString();
                Editable previewEdit = contentEditor.getText();
                String previewContent = previewEdit.toString();
                spans = previewEdit.getSpans(0, previewEdit.length(), ImageSpan.class);
                if (spans != null && spans.length > 0) {
                    for (ImageSpan span : spans) {
                        CharSequence spanContent = previewEdit.subSequence(previewEdit.getSpanStart(span),
                                previewEdit.getSpanEnd(span));
                        String path = spanContent.toString().replace("[img]", "").replace("[/img]", "").trim();
                        if (path.startsWith(PathConfig.getElvetroDir())) {
                            int index = BukaWebView.NO_INDEX;
                            previewContent = previewContent.replace(path, "bukawebimagecache://" + path);
                        }
                    }
                }
                // The check runs on the marker text as well, so a body made only of pictures still
                // counts as non-empty.
                if (!TextUtils.isEmpty(previewTitle.trim()) && !TextUtils.isEmpty(previewContent.trim())) {
                    Intent intent = new Intent(this, ActivityArticlePreview.class);
                    intent.putExtra("title", previewTitle);
                    intent.putExtra("content", previewContent);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.article_preview_empty_error_text), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts a request whose "f" field is "func_article_classlist" and reads "ret" plus the "name"
     * of each element in "items". It returns null when the request can't be built or the response
     * is empty. A JSON error keeps the result but sets items to null.
     */
    private class LoadClassListTask extends ThreadPoolTask<Void, Void, MangaListResult> {

        @Override
        protected MangaListResult doInBackground(Void... args) {
            MangaListResult mangaListResult = null;
            MangaApi api = new MangaApi();

            String postParam = null;
            try {
                JSONObject postJson = new JSONObject();
                postJson.put("f", "func_article_classlist");
                postParam = postJson.toString();
            } catch (JSONException e) {
                return mangaListResult;
            }

            String response = api.postToServer(postParam);
            if (!response.equals("")) {
                mangaListResult = new MangaListResult();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    mangaListResult.retCode = jsonObj.getInt("ret");
                    if (jsonObj.has("items")) {
                        JSONArray itemsArray = jsonObj.getJSONArray("items");
                        if (itemsArray == null)
                            return null;
                        int length = itemsArray.length();
                        mangaListResult.items = new MangaListResult.MangaItem[length];
                        for (int i = 0; i < length; ++i) {
                            mangaListResult.items[i] = mangaListResult.new MangaItem();
                            JSONObject item = itemsArray.getJSONObject(i);
                            item.getInt("clsid");
                            mangaListResult.items[i].title = item.getString("name");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mangaListResult.items = null;
                }
            }
            return mangaListResult;
        }

        /**
         * On success the category list is replaced and saved to preferences joined by ";", which
         * onCreate splits again, so ["A", "B"] is stored as "A;B". After that the tags are
         * refreshed and reselected and the status box is hidden.
         */
        @Override
        protected void onPostExecute(MangaListResult result) {
            super.onPostExecute(result);
            if (result != null && result.retCode == 0 && result.items != null) {
                classNames.clear();
                StringBuilder classBuilder = new StringBuilder();
                int index = 0;
                for (MangaListResult.MangaItem subscribeItem : result.items) {
                    if (index != 0) {
                        classBuilder.append(";");
                    }
                    String tag = subscribeItem.title;
                    classBuilder.append(tag);
                    classNames.add(tag);
                    index++;
                }
                String classString = classBuilder.toString();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityEditArticle.this);
                prefs.edit().putString("article_class_list", classString).commit();
                classAdapter.notifyDataSetChanged();
                selectClassFromList();
                if(statusBox!=null){
                    statusBox.hideBox();
                }
            } else {
                // On failure the error box with its retry button appears only when no categories
                // are known, so a cached list stays usable.
                if (statusBox != null && classNames == null || classNames.size() == 0) {
                    statusBox.showErrorWithRetry(R.string.connect_network_fail_manual_retry, R.string.btn_refresh, 0);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading state is shown only when nothing is cached; otherwise the cached tags
            // stay usable during the refresh.
            if (statusBox!=null && (classNames == null || classNames.size() == 0)) {
                statusBox.showLoading();
            }
        }
    }

    /**
     * Cancels any earlier download before starting a new one, so repeated retries do not stack up.
     */
    private void loadClassList() {
        if (loadClassListTask != null) {
            loadClassListTask.cancel(true);
        }
        loadClassListTask = new LoadClassListTask();
        loadClassListTask.executeOnThreadPool();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the picture chooser, and pickingImages is cleared whatever the result; the
        // paths it returns are passed to SaveImagesTask.
        if (requestCode == 11) {
            pickingImages = false;
            if (resultCode != RESULT_OK)
                return;
            if (data == null)
                return;
            ArrayList<String> pathes = data.getStringArrayListExtra("select_pic_item");
            if (pathes != null && pathes.size() > 0) {
                new SaveImagesTask(pathes).executeOnThreadPool();
            }
        } else if(requestCode == 12){
            if(resultCode == RESULT_OK){
                finish();
            }else {
                // When the tag screen returns without OK, the draft is read back by articleId so
                // that later comparisons in confirmDiscard use the stored row.
                ArrayList<Article> articles = (ArrayList<Article>) articleDao.findArticles(articleId);
                if (!articles.isEmpty()) {
                    editingArticle = articles.get(0);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_article);
        KeyboardWatcher.install(this);

        // The intent supplies uid and articleId first, and a saved bundle overrides both when
        // present.
        uid = getIntent().getIntExtra("uid", 0);
        articleId = getIntent().getLongExtra("articleId", -1);
        articleDao = new ArticleStore();
        if (savedInstanceState != null) {
            uid = savedInstanceState.getInt("uid");
            articleId = savedInstanceState.getLong("articleId");
        }
        // finish does not return, so the rest of the setup still runs.
        if (uid == 0) {
            finish();
        }
        // A stored draft is used only when exactly one row matches the id; its type sets the
        // initial tab.
        if (articleId > 0) {
            ArrayList<Article> articles = (ArrayList<Article>) articleDao.findArticles(articleId);
            if (articles.size() == 1) {
                editingArticle = articles.get(0);
                articleType = editingArticle.getOriginal();
            }
        } else {
            articleType = 1;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // On a 1080-pixel-wide screen this gives 360.
        imageMaxWidth = screenWidth / 3;
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        mActionBarToolbar.setNavigationOnClickListener(new EditArticleSaveListener(this));
        TextView send = (TextView) findViewById(R.id.chapterSend);
        classTagLayout = (FlowTagLayout) findViewById(R.id.classTagLayout);
        classTagLayout.setAdapter(classAdapter);
        titleEdit = (EditText) findViewById(R.id.chapterTitle);
        // The emoji filter runs first, then input is limited to 50 characters.
        titleEdit.setFilters(new InputFilter[] { emojiFilter, new InputFilter.LengthFilter(50) });
        titleEdit.addTextChangedListener(spanClearingWatcher);
        LinearLayout tabOne = (LinearLayout) findViewById(R.id.top);
        tabOneIcon = (ImageView) findViewById(R.id.iv_icon_top);
        tabOneLabel = (TextView) findViewById(R.id.tv_top);
        LinearLayout tabTwo = (LinearLayout) findViewById(R.id.bottom);
        tabTwoIcon = (ImageView) findViewById(R.id.iv_icon_bottom);
        tabTwoLabel = (TextView) findViewById(R.id.tv_bottom);
        summaryEdit = (EditText) findViewById(R.id.chapterSummary);
        // Runs after the tab views and summaryEdit are found, since it touches all of them.
        updateTabState();
        contentEditor = (ViewPicAndTextEditor) findViewById(R.id.chapterContent);
        FrameLayout selectPic = (FrameLayout) findViewById(R.id.btnSelectPic);
        FrameLayout previewBtn = (FrameLayout) findViewById(R.id.preview);
        send.setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        selectPic.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        classTagLayout.setOnTagSelectListener(new EditArticleTagListener(this));
        statusBox = (ViewDownloadStatusBox)findViewById(R.id.v_status_box);
        statusBox.setIDownloadStatusBoxBtn(this);
        // The title is set directly, while the body is rebuilt asynchronously by
        // LoadArticleContentTask; the summary is restored only for type 0.
        if (editingArticle != null) {
            titleEdit.setText(editingArticle.getTitle());
            LoadArticleContentTask loadArticleContentTask = new LoadArticleContentTask();
            loadArticleContentTask.executeOnThreadPool();
            if (editingArticle.getOriginal() == 0) {
                summaryEdit.setText(editingArticle.getSource());
            }
            selectedClass = editingArticle.getType();
        }
        // Shows the cached category list right away, then refreshes it from the server.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String classNameString = prefs.getString("article_class_list", "");
        if (!TextUtils.isEmpty(classNameString)) {
            String[] classNameArray = classNameString.split(";");
            classNames.addAll(Arrays.asList(classNameArray));
        }
        if (classNames != null && classNames.size() > 0) {
            classAdapter.notifyDataSetChanged();
            selectClassFromList();
        }
        loadClassList();
    }

    /**
     * Both background tasks share this one dialog, which is created on first use and cannot be
     * cancelled by the user.
     */
    private void showProgressDialog(Activity activity, CharSequence message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgressDialog(Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Refreshes the badge counts and posts them on the EventBus, then autosaves the draft as
     * status 0 unless the screen is finishing or the picture chooser is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BadgeCounter badgeCounter = BadgeCounter.getInstance();
        badgeCounter.refreshSystemMessages();
        EventBus.getDefault().post(badgeCounter);
        if(!finishing) {
            if(!pickingImages) {
                saveArticle(0);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing finishing here turns autosave back on after returning from the tag screen or
        // from the discard dialog's return path.
        finishing = false;
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // state is restored in onCreate
    }

    /**
     * Only the ids are kept; a recreated screen reloads the draft from the store by articleId.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uid", uid);
        outState.putLong("articleId", articleId);
    }
}
