/*
 * Lets the user write a comment or a reply, attach pictures and post it. The launchers put the
 * target ids into intent extras, and onCreate reads them and wires up the input, the counter and
 * the picture grid. Picked images come back through onActivityResult into picPaths, which both the
 * grid adapter and PostTask read. Submitting first runs length, repeat and flood checks. PostTask
 * then uploads the pictures one at a time on a pool thread through one shared temp file and posts
 * the text with the collected picture ids. onPostExecute then records throttling data in
 * preferences.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.HttpResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatusResponse;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityGallery;
import cn.elvetro.manga.download.activity.ActivitySelectPic;
import cn.elvetro.manga.md.model.PictureResult;
import cn.elvetro.manga.md.model.album.ImageItem;
import cn.elvetro.manga.md.model.json.KeyValuePair;

import app.support.ImageLoader;
import app.support.ImageType;
import app.support.KeyboardUtils;
import app.support.KeyboardWatcher;
import app.support2.DocumentUtils;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import ui.ActivityLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityPostComment extends cn.elvetro.manga.ui.BukaTranslucentActivity implements View.OnClickListener {
    /**
     * A single temp file shared by every upload. Each picture overwrites it in turn, so pictures
     * must be handled one after another, and onPostExecute deletes it whatever the outcome.
     */
    public static final String tempImagePath = PathConfig.getTempDir() + "commentPicTemp.jpg";

    private EditText commentInput;
    private TextView countText;
    private RecyclerView picList;
    private PicAdapter picAdapter;
    private ImageView postButton;
    private ProgressDialog progressDialog;

    // 网络请求
    private PostTask postTask;

    // 参数
    private int commentId;
    private int parentId;
    private int disId;
    private int replyUserId;
    /**
     * Read from the "post_image_num" extra, which holds a boolean flag despite its key. When
     * false, the picture grid and the add button are hidden.
     */
    private boolean allowImages;

    // 选择的照片
    private ArrayList<String> picPaths = new ArrayList<>();


    /**
     * Opens the editor with pictures allowed and no tip text. The result comes back to the caller
     * under requestCode.
     */
    public static void start(Activity activity, int requestCode, int id, String title, int pid,
                             int rDisId, int rUserId) {
        startFull(activity, requestCode, id, title, pid, rDisId, rUserId, true, null);
    }

    /**
     * Packs every parameter into extras whose keys onCreate reads back. A rDisId of 0 means no
     * reply target, so the title is shown instead of the reply button.
     */
    public static void startFull(Activity activity, int requestCode, int id, String title,
                                 int pid, int rDisId, int rUserId, boolean allowImages, String tip) {
        Intent intent = new Intent(activity, ActivityPostComment.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("pid", pid);
        intent.putExtra("r_disid", rDisId);
        intent.putExtra("r_userid", rUserId);
        intent.putExtra("post_image_num", allowImages);
        intent.putExtra("post_image_tips", tip);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Posts a top-level comment: parent, reply-discussion and reply-user ids are all 0, so
     * getMaxImages uses the comment picture limit.
     */
    public static void startSimple(Activity activity, int requestCode, int id, String title,
                                   boolean allowImages, String tip) {
        startFull(activity, requestCode, id, title, 0, 0, 0, allowImages, tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code onClick uses to open the picture selector, so only that picker's
        // successful result is handled.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> items = data.getStringArrayListExtra(
                    "select_pic_item"
            );
            if (items != null) {
                for (String item : items) {
                    // 图片超过5M无法上传
                    long len = DocumentUtils.getImageItem(this, Uri.parse(item)).size;
                    // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. Larger images are refused
                    // with a toast, and an image already in the list is skipped so it can't be
                    // added twice.
                    if (len > 5 * 1024 * 1024) {
                        showToast(getString(2131689557));
                    } else if (!picPaths.contains(item)) {
                        picPaths.add(item);
                    }
                }
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes Back through the same discard check as the toolbar close button.
        checkExit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The grid's add cell and the standalone image button share this handler.
        if (id == R.id.item_add || id == R.id.btn_post_comment_image) {
            if (!allowImages || getMaxImages() <= 0) {
                showToast(getString(2131689765));
            } else {
                int max = getMaxImages();
                int current = picPaths.size();
                if (current < max) {
                    Intent i = new Intent(this, ActivitySelectPic.class);
                    i.putExtra("select_mode", 1);
                    // Asks the picker only for the remaining slots. For example, a limit of 9 with
                    // 4 picked allows 5 more. When the list is already full, nothing happens.
                    i.putExtra("select_count_max", max - current);
                    startActivityForResult(i, 101);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492956);
        // 关闭按钮
        Toolbar bar = findViewById(R.id.toolbar);
        // Bind the views first and read the extras after, so every listener already exists when
        // the visibility rules below run.
        bar.setNavigationOnClickListener(v -> checkExit());

        // 发送按钮
        postButton = findViewById(R.id.btn_post_comment);
        postButton.setOnClickListener(v -> submitComment());

        // 输入框
        commentInput = findViewById(R.id.input_comment);
        commentInput.addTextChangedListener(new CommentWatcher());

        // 回复主题
        Button replyButton = findViewById(R.id.btn_reply_post);
        countText = findViewById(R.id.txt_count);
        // Starts the counter at 0/140 before any text is typed.
        updateCounter(0);

        picList = findViewById(R.id.recyclerview);
        // Lays out the selected pictures in three columns.
        GridLayoutManager layout = new GridLayoutManager(this, 3);
        picList.setLayoutManager(layout);
        picAdapter = new PicAdapter();
        picList.setAdapter(picAdapter);
        ImageView addButton = findViewById(R.id.btn_post_comment_image);
        addButton.setOnClickListener(this);

        TextView tipsView = findViewById(R.id.btn_post_comment_usage);

        // 获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        }
        commentId = bundle.getInt("id", 0);
        parentId = bundle.getInt("pid", 0);
        disId = bundle.getInt("r_disid", 0);
        replyUserId = bundle.getInt("r_userid", 0);
        allowImages = bundle.getBoolean("post_image_num", true);
        String tips = bundle.getString("post_image_tips", "");
        String s = "";
        // A disId of 0 means this is not a reply to a particular discussion, so the title extra is
        // shown and the reply button hidden. Otherwise the button shows a string formatted with
        // disId.
        if (disId == 0) {
            if (bundle.getString("title") != null) {
                s = bundle.getString("title");
            }
            ((TextView) findViewById(R.id.title)).setText(s);
            replyButton.setVisibility(View.GONE);
        } else {
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setText(getString(2131690806, disId));
        }

        // 不允许上传图片时隐藏图片列表和添加按钮
        if (!allowImages || getMaxImages() == 0) {
            picList.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
        }

        KeyboardWatcher.install(this);
    }

    @Override
    protected void onDestroy() {
        if (postTask != null) {
            // Stops an upload still running so its callbacks don't touch a destroyed activity.
            postTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus and the keyboard are restored on every resume, for example after coming back from
        // the picture picker.
        commentInput.requestFocus();
        KeyboardUtils.showKeyboard(commentInput);
    }

    /**
     * A parentId of 0 means a top-level comment and uses the comment limit. Any other value is a
     * reply and uses the reply limit. Both come from the logged-in user's profile.
     */
    private int getMaxImages() {
        return (parentId == 0)
                ? UserManager.getInstance().getUser().getCommentPicLimit()
                : UserManager.getInstance().getUser().getReplyPicLimit();
    }

    private void showToast(String text) {
        // Posted through runOnUiThread because showUploadError calls this from PostTask's
        // background thread.
        runOnUiThread(new ToastRunnable(this, text));
    }

    private void submitComment() {
        if (commentInput == null) return;

        String content = ActivityLauncher.getText(commentInput);

        // Text shorter than 5 characters is refused with an alert that leaves the editor open.
        if (content.length() < 5) {
            showAlert(getString(2131689496), getString(2131690382), false, false);
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String oldContent = sp.getString("lastcommentcontent", "");
        // Text identical to the last successful post skips straight to the refusal alert at the
        // end of this method.
        if (!oldContent.equals(content)) {
            long lastTime = AppPrefs.getInstance().getLastCommentTime(this);
            // This counts as flooding when less than a minute has passed since the recorded time,
            // since (now - last) / 60000 truncates to 0 under 60,000 ms, and 4 or more comments
            // are already counted. Such a fifth comment inside a minute is refused.
            boolean fastComment =
                    (Math.abs((System.currentTimeMillis() - lastTime) / 60000) < 1) &&
                            AppPrefs.getInstance().getCommentCount(this) >= 4;

            if (!fastComment) {
                boolean isSpam = false;

                // Three blank lines in a row count as spam outright.
                if (content.indexOf("\n\n\n") >= 0) {
                    isSpam = true;
                } else {
                    int n = content.replaceAll("\n", "").length();
                    // n is the number of characters that are not newlines and m the number of
                    // newlines. This is spam when m > 15, or when m > 5 and n / m, in integer
                    // division, is under 3. For example, 20 characters with 8 newlines gives 20 /
                    // 8 = 2, so it is spam. 30 characters with 10 newlines gives 3, so it is not.
                    int m = content.length() - n;
                    // 多空行，或回车多的评论，认为是灌水
                    if (m > 15 || (m > 5 && n / m * 1.0f < 3.0f)) {
                        isSpam = true;
                    }
                }
                // Spam closes the editor with a toast, chosen by whether this is a reply, and
                // nothing is sent.
                if (isSpam) {
                    Toast.makeText(
                            this,
                            (parentId == 0) ? 2131689880 : 2131690805,
                            Toast.LENGTH_LONG
                    ).show();
                    finish();
                    return;
                }

                if (postTask != null) {
                    // Cancels any earlier task so that only one upload writes the shared temp file
                    // at a time.
                    postTask.cancel(true);
                }
                postTask = new PostTask(content, picPaths);
                postTask.executeOnThreadPool();
                return;
            }
        }
        showAlert(getString(2131689496), getString(2131690038), false, false);
    }

    private void hideKeyboard() {
        if (commentInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE
            );
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Creates the progress dialog once and reuses it. It can't be cancelled, so the user can't
     * dismiss it while the task runs. The input and the post button are disabled for the same
     * span.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(2131690863));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        if (commentInput != null) {
            commentInput.setEnabled(!loading);
        }
        if (postButton != null) {
            postButton.setEnabled(!loading);
        }
    }

    private void updateCounter(int length) {
        // Formats the count against the fixed 140 limit, for example "37/140".
        countText.setText(String.format(Locale.getDefault(), "%d/140", length));
    }

    private void updateProgressMessage(String message) {
        // Only updates the message while the dialog is showing, so a progress update that arrives
        // after the dialog is dismissed changes nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * The positive button closes the activity only when finishActivityAfter is set. The cancelable
     * flag adds a negative button that just dismisses the dialog.
     */
    private void showAlert(String title, String msg, final boolean finishActivityAfter, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(2131689722), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishActivityAfter) {
                    finish();
                }
            }
        });
        if (cancelable) {
            builder.setNegativeButton(getString(2131689720), null);
        }
        builder.show();
    }

    private void checkExit() {
        String content = commentInput.getText().toString().trim();
        // Asks for confirmation before discarding when there are 5 or more trimmed characters or
        // any picture. Confirming closes the activity.
        if (content.length() >= 5 || picPaths.size() > 0) {
            showAlert(getString(2131689496),
                    getString((parentId == 0 ? 2131689767 : 2131689768)),
                    true, true
            );
        } else {
            finish();
        }
    }

    /**
     * An empty or null msg is replaced by a string formatted with retCode. When cancelable is
     * true, a retry button calls submitComment again, which reruns every check before posting.
     */
    private void showCommentError(int retCode, String msg, boolean cancelable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(2131689496));
        if (msg == null || msg.equals("")) {
            msg = getString(2131689878, retCode);
        }
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        if (cancelable) {
            dialogBuilder.setPositiveButton(
                    getString(2131689723),
                    (dialog, id) -> submitComment()
            );
        }
        dialogBuilder.setNegativeButton(getString(2131689720), null);
        dialogBuilder.show();
    }

    /**
     * pos is the 0-based index of the image that failed, shown 1-based. A server message wins over
     * the code-based texts, and codes 1009 and 702 share one message.
     */
    private void showUploadError(int pos, int retCode, String msg) {
        String lastMsg = "";
        if (!TextUtils.isEmpty(msg)) {
            lastMsg = msg;
        } else if (retCode == 1002) {
            lastMsg = getString(2131689887, pos + 1);
        } else if (retCode == 1009) {
            lastMsg = getResources().getString(2131689886, pos + 1);
        } else if (retCode == 702) {
            lastMsg = getResources().getString(2131689886, pos + 1);
        } else {
            lastMsg = getString(2131689885);
        }
        showToast(lastMsg);
    }

    /**
     * Shows one cell per picture, plus a trailing add cell while under the limit. View type 1 is a
     * picture and type 2 is the add cell.
     */
    private class PicAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return (position < picPaths.size()) ? 1 : 2;
        }

        @Override
        public int getItemCount() {
            int current = picPaths.size();
            // With no pictures the grid is empty, and the standalone image button is the way to
            // add one.
            if (current == 0) {
                return 0;
            }
            int max = getMaxImages();
            // For example, with a limit of 3, two pictures give 3 cells and the last one is the
            // add cell. Three pictures give 3 cells and no add cell.
            return (current < max) ? (current + 1) : max;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    view = ActivityLauncher.inflate(parent, 2131493229, parent, false);
                    return new PicHolder(view);
                case 2:
                    view = ActivityLauncher.inflate(parent, 2131493228, parent, false);
                    return new AddHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseHolder baseHolder = (BaseHolder) holder;
            baseHolder.bind(position);
        }

        class BaseHolder extends RecyclerView.ViewHolder {

            BaseHolder(View itemView) {
                super(itemView);
            }

            public void bind(int position) {

            }
        }

        class PicHolder extends BaseHolder implements View.OnClickListener {
            ImageView deleteButton;
            SimpleDraweeView picView;

            PicHolder(View itemView) {
                super(itemView);
                picView = itemView.findViewById(R.id.item_image);
                picView.setOnClickListener(this);
                deleteButton = itemView.findViewById(R.id.close);
                deleteButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Takes the position from the RecyclerView at click time, because the bound
                // position goes stale after removals.
                int index = picList.getChildAdapterPosition(itemView);
                if (index == RecyclerView.NO_POSITION) return;
                int id = v.getId();
                if (id == R.id.close) {
                    // The count is taken before removing, because the notifications below must
                    // describe the change from the old item count.
                    int count = picList.getAdapter().getItemCount();
                    picPaths.remove(index);
                    // Removing the last picture removes every cell, including the add cell, since
                    // getItemCount drops to 0.
                    if (picPaths.size() == 0) {
                        picAdapter.notifyItemRangeRemoved(0, count);
                    } else {
                        picAdapter.notifyItemRemoved(index);
                        // The old count is one more than the new picture count only when the grid
                        // was full with no add cell. For example, with a limit of 3, removing one
                        // of 3 pictures leaves 2, so an add cell is inserted at index 2.
                        if (count == picPaths.size() + 1) {
                            // 达到上限时删除一张，添加按钮重新出现
                            picAdapter.notifyItemInserted(picPaths.size());
                        }
                    }
                } else if (id == R.id.item_image) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (String item : picPaths) {
                        arrayList.add(Uri.parse(item).toString());
                    }
                    // 打开画廊
                    ActivityGallery.start(ActivityPostComment.this.context, index, arrayList, "");
                }
            }

            @Override
            public void bind(int position) {
                String item = picPaths.get(position);
                ImageLoader.playAnimatedImage(picView, Uri.parse(item).toString());
            }
        }

        class AddHolder extends BaseHolder {
            AddHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.item_add).setOnClickListener(ActivityPostComment.this);
            }
        }
    }

    private class CommentWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // NOOP
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NOOP
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = commentInput.getText().length();
            if (postButton != null) {
                postButton.setEnabled(length <= 140);
            }
            updateCounter(length);
        }
    }

    private class PostTask extends ThreadPoolTask<Void, Integer, StatusResponse> {
        private List<String> paths;
        private String content;

        /**
         * Copies the paths so that removals in the grid while the upload runs don't change the
         * list being uploaded.
         */
        public PostTask(String content, List<String> paths) {
            this.paths = new ArrayList<>();
            this.content = content;
            this.paths.addAll(paths);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Hides the progress dialog and re-enables input when the task is cancelled from
            // submitComment or onDestroy.
            setLoading(false);
        }

        @Override
        protected StatusResponse doInBackground(Void... params) {
            MangaApi api = new MangaApi();
            StatusResponse response = null;
            // Uploads and the post use an empty user key when the login isn't valid.
            String userKey = UserManager.getInstance().isLoginValid()
                    ? UserManager.getInstance().getUser().getUserKey()
                    : ("");

            // Maps each server picture id to its md5. Entries are keyed by id, so two paths that
            // return the same id leave one entry.
            SparseArray<String> images = new SparseArray<>();
            int size = paths.size();
            int i = 0;
            while (i < size) {
                // Reports the 0-based index of the image being handled and the total, which
                // onProgressUpdate shows.
                publishProgress(i, size);

                String item = paths.get(i);
                PictureResult result = api.getDiscussPic(userKey, item);
                // First offers the original path to the API. A zero retCode with a non-zero
                // picture id means this image needs no upload, so the loop moves on to the next
                // image.
                if (result != null && result.retCode == 0 && result.pictureId != 0) {
                    images.put(result.pictureId, result.md5);
                    i++;
                    continue;
                }

                Uri imageUri = Uri.parse(item);

                // 进行上传
                boolean uploadSuccess = false;
                ImageType imageType = ImageLoader.detectImageType(imageUri);
                // GIFs are copied unchanged into the temp file, then uploaded by the retry loop
                // below.
                if (imageType == ImageType.GIF) {
                    // GIF无需处理，拷贝到临时目录即可
                    FileUtil.copyStreamToFile(
                            DocumentUtils.openInputStream(imageUri),
                            new File(tempImagePath)
                    );
                } else {
                    final int fiveMb = 5242880;

                    // 像素数上限 1920 * 1080
                    final int twoMbLength = 2073600;

                    // 进行压缩上传
                    boolean compressed = false;
                    String path = tempImagePath;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, this decode only fills outWidth and outHeight
                    // and doesn't load the pixels.
                    BukaUtils.decodeBitmapFromUri(imageUri, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    ImageItem imageItem = DocumentUtils.getImageItem(ActivityPostComment.this.context, imageUri);
                    if (imageItem != null) {
                        File dstFile = new File(path);
                        long imageLen = width * height;
                        long srcFileLength = imageItem.size;
                        // Re-encodes when the image has at least 2,073,600 pixels (1920 × 1080),
                        // is 5,242,880 bytes or larger, or is WebP. Otherwise the file is copied
                        // as it is.
                        if (imageLen >= twoMbLength || srcFileLength >= fiveMb || imageType == ImageType.WEBP) {
                            int sampleSize = 1;
                            if (imageLen > twoMbLength) {
                                // Downscales by the square root of the pixel ratio. For example,
                                // 4000 × 3000 = 12,000,000 pixels, divided by 2,073,600 gives
                                // 5.79, whose square root is 2.41, floored to 2. That halves each
                                // side, to 2000 × 1500.
                                sampleSize = (int) Math.floor(Math.sqrt((width * 1.0f * height) / twoMbLength));
                            }
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = sampleSize;
                            Bitmap newImage = BukaUtils.decodeBitmapFromUri(imageUri, opts);
                            if (newImage != null) {
                                // 压缩成功
                                compressed = true;
                                // 保存新图片
                                FileUtil.deletePath(path);
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(dstFile);
                                    // Writes the decoded bitmap as JPEG at quality 100, so the
                                    // size drop comes from the sampling, not from the quality
                                    // setting.
                                    newImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                } catch (FileNotFoundException e) {
                                    // NOOP
                                } finally {
                                    if (out != null) {
                                        try {
                                            out.flush();
                                            out.close();
                                        } catch (IOException e2) {
                                            // NOOP
                                        }
                                    }
                                }
                            } else {
                                // If decoding failed, the raw bytes go into the temp file instead,
                                // and compressed stays false.
                                InputStream is = DocumentUtils.openInputStream(imageUri);
                                if (is != null) {
                                    FileUtil.copyStreamToFile(is, dstFile);
                                }
                            }
                        } else {
                            InputStream is = DocumentUtils.openInputStream(imageUri);
                            if (is != null) {
                                FileUtil.copyStreamToFile(is, dstFile);
                            }
                        }
                    }

                    // 上传临时文件
                    if (compressed) {
                        result = api.getDiscussPic(userKey, tempImagePath);
                        if (result != null && result.retCode == 0) {
                            if (result.pictureId != 0) {
                                images.put(result.pictureId, result.md5);
                                uploadSuccess = true;
                            }
                        }
                    }
                }

                // 尝试上传两次
                for (int j = 0; !uploadSuccess && j < 2; j++) {
                    String file = ActivityPostComment.tempImagePath;
                    List<KeyValuePair> arg = new ArrayList<>();
                    String md5Value = BukaUtils.md5OfFile(file).toLowerCase();

                    arg.add(new KeyValuePair("userkey", userKey));
                    // The "c" field is the lowercase md5 of the lowercased user key followed by
                    // the file's lowercase md5.
                    arg.add(new KeyValuePair("c", BukaUtils.md5(userKey.toLowerCase() + md5Value).toLowerCase()));
                    arg.add(new KeyValuePair("md5", md5Value));
                    int t = file.lastIndexOf(File.separatorChar) + 1;
                    int m = file.lastIndexOf(".");
                    String mName = "";
                    try {
                        mName = file.substring(t, m);
                    } catch (IndexOutOfBoundsException e) {
                        // NOOP
                    }

                    HttpResponse hr = BukaUtils.uploadFile(
                            "https://res.comics.example/discuss/discuss_upload.php",
                            arg,
                            "file", file
                    );
                    // Cleared on each attempt so an earlier attempt's result can't be mistaken for
                    // this one.
                    result = null;
                    if (!hr.success) {
                        result = PictureResult.parse(hr.msg.trim());
                    }
                    if (result != null && result.retCode == 0 && result.pictureId != 0) {
                        images.put(result.pictureId, result.md5);
                        uploadSuccess = true;
                    }
                }
                if (uploadSuccess) {
                    i++;
                } else {
                    // A failed image stops the loop. The toast appears only when the server
                    // returned a result, and images then holds fewer entries than paths, so no
                    // post is sent.
                    if (result != null) {
                        showUploadError(i, result.retCode, result.msg);
                    }
                    break;
                }
            }
            // The text is posted only when every path produced its own picture id. Otherwise the
            // response stays null and onPostExecute offers a retry.
            if (paths.size() == images.size()) {
                // -1 tells onProgressUpdate that uploading is done and the text itself is being
                // posted.
                publishProgress(-1, size);
                response = api.postDiscuss(
                        ActivityPostComment.this.commentId, ActivityPostComment.this.parentId,
                        disId, replyUserId, userKey, content,
                        images
                );
            }

            return response;
        }

        @Override
        protected void onPostExecute(StatusResponse response) {
            super.onPostExecute(response);
            setLoading(false);
            if (response != null && response.retCode == 0) {
                // Result code 8 tells the launching activity that a post was made.
                setResult(8);

                Toast.makeText(
                        ActivityPostComment.this,
                        (parentId == 0) ? 2131689880 : 2131690805,
                        Toast.LENGTH_LONG
                ).show();

                String s = ActivityLauncher.getText(commentInput);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        ActivityPostComment.this.getApplicationContext()
                );
                SharedPreferences.Editor ed = sp.edit();
                // Saves the posted text so that submitComment refuses an identical post next time.
                ed.putString("lastcommentcontent", s);
                ed.commit();

                // 记录评论次数
                long lastTime = AppPrefs.getInstance().getLastCommentTime(ActivityPostComment.this);
                long currentTime = System.currentTimeMillis();
                // A success within a minute of the recorded time adds to the count that drives the
                // flood check. Otherwise the time is written under "lastcommenttime" and the count
                // restarts at 1.
                if (Math.abs((currentTime - lastTime) / 60000) < 1) {
                    int count = AppPrefs.getInstance().getCommentCount(ActivityPostComment.this);
                    AppPrefs.getInstance().setCommentCount(ActivityPostComment.this, count + 1);
                } else {
                    SharedPreferences appSp = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext()
                    );
                    SharedPreferences.Editor appEd = appSp.edit();
                    appEd.putLong("lastcommenttime", currentTime);
                    appEd.commit();

                    AppPrefs.getInstance().setCommentCount(ActivityPostComment.this, 1);
                }

                finish();
            } else if (response == null) {
                // A null response means an upload failed or the post wasn't sent, so a retry is
                // offered with code -1.
                showCommentError(-1, "", true);
            } else {
                // The response's success flag decides whether the error dialog offers a retry
                // button.
                showCommentError(response.retCode, response.message, response.success);
            }
            {
                // 删除临时文件
                FileUtil.deleteRecursively(new File(ActivityPostComment.tempImagePath));
                FileUtil.showDialogFor(ActivityPostComment.this, response);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the keyboard and shows the non-cancelable progress dialog before the
            // background work starts.
            hideKeyboard();
            setLoading(true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];
            int size = values[1];
            // A non-negative index is shown 1-based against the total, so (0, 3) shows image 1 of
            // 3. -1 switches to the posting message.
            if (progress >= 0) {
                updateProgressMessage(getString(2131691098, progress + 1, size));
            } else {
                updateProgressMessage(getString(2131691097));
            }
        }
    }
}
