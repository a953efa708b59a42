/*
 * Shows a grid of share targets filtered by a bit mask and shares a title, text, url and image to
 * the one chosen. The four public arrays are read in parallel: index i gives a target's type,
 * label, icon and flag bit. A tap calls performShare with the tapped type. Types 1 and 2 hand the
 * data straight to ImageLoader, while types 3 to 6 go through prepareImage, which uses the
 * caller's bitmap, a bitmap loaded from imageUrl, or no image. Images pass through SaveImageTask,
 * which compresses them off the main thread and then calls dispatchShare.
 */
package cn.elvetro.manga.md.dialog;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import cn.elvetro.manga.logic.PathConfig;

import com.handmark.pulltorefresh.library.R;

import app.support.AppConstants;
import app.support.ImageLoadListener;
import app.support.ImageLoader;
import app.stat.event.ShareEvent;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareDialog extends BaseDialog {
    private Context context;
    /**
     * Share type codes. The same index in the label, icon and flag arrays describes the same
     * target.
     */
    public int[] shareTypes = new int[] {
            1,
            3,
            4,
            2,
            5,
            6
    };

    public int[] shareLabelRes = new int[] {
            2131690715,
            2131691240,
            2131691245,
            2131690721,
            2131691238,
            2131690445
    };

    public int[] shareIconRes = new int[] {
            2131231372,
            2131231793,
            2131231369,
            2131231373,
            2131231374,
            2131231370
    };

    /**
     * One bit per target, matched against enabledFlags. The default 63 sets all six bits
     * (1+2+4+8+16+32), so every target is enabled.
     */
    public int[] shareFlags = new int[] {
            1,
            4,
            8,
            2,
            16,
            32
    };

    private int enabledFlags = 63;
    private String title;
    private String url;
    private String text;
    private String imageUrl;
    private Bitmap image;
    private String sourceUrl;
    private int sourceId;
    /**
     * Holds a title set before onCreate, when titleView does not exist yet.
     */
    private String pendingTitle;
    private TextView titleView;
    private ProgressDialog progressDialog;

    public ShareDialog(Context context, int enabledFlags, int sourceId, String sourceUrl) {
        super(context);
        this.context = context;
        this.enabledFlags = enabledFlags;
        this.sourceId = sourceId;
        this.sourceUrl = sourceUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131493032);

        titleView = (TextView) findViewById(2131298051);
        if (!TextUtils.isEmpty(pendingTitle)) {
            titleView.setText(pendingTitle);
        }

        GridLayout shareLayout = (GridLayout) findViewById(2131298173);

        // Enabled share targets are laid out four per row
        int itemIndex = 0;
        // Each enabled target takes the next grid cell, so the fifth enabled one (itemIndex 4)
        // lands in row 1, column 0. Disabled targets take no cell, and later ones move up.
        for (int i = 0; i < shareTypes.length; i++) {
            if ((shareFlags[i] & enabledFlags) != 0) {
                TextView itemView = new TextView(context);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                itemView.setTextColor(ContextCompat.getColor(context, R.color.text_title));
                itemView.setText(shareLabelRes[i]);
                Drawable drawable = getContext().getResources().getDrawable(shareIconRes[i]);
                int iconSize = ScreenUtil.dpToPx(40, getContext());
                drawable.setBounds(0, 0, iconSize, iconSize);
                itemView.setCompoundDrawables(null, drawable, null, null);
                itemView.setCompoundDrawablePadding(ScreenUtil.dpToPx(12, context));
                itemView.setPadding(0, ScreenUtil.dpToPx(15, context), 0, 0);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackgroundResource(2131231439);
                int rowIndex = itemIndex / 4;
                int columnIndex = itemIndex % 4;
                GridLayout.Spec rowSpec = GridLayout.spec(rowIndex);
                // Weight 1 with width 0 gives every column an equal share of the grid width.
                GridLayout.Spec columnSpec = GridLayout.spec(columnIndex, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                layoutParams.width = 0;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // The tag holds the share type that the click listener passes to performShare.
                itemView.setTag(shareTypes[i]);
                itemView.setOnClickListener(shareClickListener);

                shareLayout.addView(itemView, layoutParams);
                itemIndex++;
            }
        }
    }

    public void setShareTitle(String title) {
        // Stored for onCreate and also applied at once if the view already exists, so calling this
        // before or after the dialog is shown both work.
        pendingTitle = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A picture the caller has already; it is shared instead of loading the one at the image url.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setShareData(String title, String text, String url, String imageUrl) {
        this.title = title;
        this.url = url;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With all four share fields null there is nothing to share, so a long toast is shown
            // and no share starts.
            if (title == null && text == null && url == null && imageUrl == null) {
                Toast.makeText(context, "分享的内容为空", Toast.LENGTH_LONG).show();
                return;
            }

            int type = (Integer) v.getTag();
            performShare(ShareDialog.this, type);
        }
    };

    static void performShare(ShareDialog dialog, int type) {
        // Stays 0 for an unknown type, and the ShareEvent is still sent with that value.
        int platform = 0;
        switch (type) {
            case 1:
                platform = 1;
                ImageLoader.shareToQq(dialog.context, dialog.title, dialog.url, dialog.text, dialog.imageUrl, 1);
                break;
            case 2:
                platform = 2;
                ImageLoader.shareToQzone(dialog.context, dialog.title, dialog.url, dialog.text, dialog.imageUrl);
                break;
            // Types 3 to 6 need image bytes or a file, so their share starts only once
            // prepareImage has them, possibly after a background load.
            case 3:
                platform = 3;
                dialog.prepareImage(type);
                break;
            case 4:
                platform = 4;
                dialog.prepareImage(type);
                break;
            case 5: {
                platform = 5;
                dialog.prepareImage(type);
                break;
            }
            case 6:
                platform = 6;
                dialog.prepareImage(type);
                break;
        }

        // Sent as soon as the share is started, not when it completes. For image types the load
        // may still be running at this point.
        new ShareEvent(dialog.title, dialog.url, dialog.text, dialog.imageUrl, platform, dialog.sourceId, dialog.sourceUrl).send();
    }

    private class ShareImageCallback implements ImageLoadListener {
        private int shareType;
        public ShareImageCallback(int type) {
            shareType = type;
        }

        @Override
        public void onFailure() {
            // Hides the progress dialog that prepareImage showed and shows a short toast. No share
            // is made for this tap.
            dismissProgress(ShareDialog.this);
            Toast.makeText(context, context.getString(2131690899),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(final Bitmap bitmap) {
            // SaveImageTask compresses and later recycles this copy, not the delivered bitmap.
            // Starting the task through runOnUiThread puts its execute call on the main thread.
            Bitmap copy = Bitmap.createBitmap(bitmap);
            AppConstants.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ShareDialog.SaveImageTask(shareType, copy).execute();
                }
            });
        }
    }

    static void dismissProgress(ShareDialog d) {
        // Null until prepareImage first loads an image from a url, because it is created lazily
        // there.
        if (d.progressDialog != null) {
            d.progressDialog.dismiss();
        }
    }

    private class SaveImageTask extends ThreadPoolTask<Void, Void, Void> {
        private Bitmap bitmap;
        private String filePath;
        private byte[] pngData;
        private byte[] thumbData;
        private int shareType;

        public SaveImageTask(int type, Bitmap bitmap) {
            shareType = type;
            this.bitmap = bitmap;
            // The file name is the current time, to the second, plus ".png" in the temp dir. It is
            // set for every type but written only for type 6.
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = format.format(new Date()).toString() + ".png";
            filePath = PathConfig.getTempDir() + filename;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both a full-size byte array and one from a 150 x 150 scaled copy are produced for
            // every type. Only type 6 also writes the full image to filePath for the system share
            // sheet.
            pngData = ImageLoader.compressBitmap(bitmap, true, false, false);
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                    150, 150, true);
            thumbData = ImageLoader.compressBitmap(thumb, true, true, false);

            if (shareType == 6) {
                ShareDialog.this.saveBitmapToFile(bitmap, filePath);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A loaded bitmap is recycled once here after use; the caller's image is kept for later
            // shares.
            if (bitmap != ShareDialog.this.image) {
                bitmap.recycle();
            }
            dismissProgress(ShareDialog.this);

            // Runs on the main thread after the background work, so the share starts with the
            // finished bytes and path.
            ShareDialog.this.dispatchShare(shareType, pngData, thumbData, filePath);
        }
    }

    private void prepareImage(final int type) {
        // A caller image skips loading and the progress dialog. With no image and no url, the
        // share goes ahead without image data. Otherwise the url is loaded while a non-cancelable
        // progress dialog stays up until the callback.
        if (image != null) {
            new ShareDialog.SaveImageTask(type, image).execute();
        } else if (TextUtils.isEmpty(imageUrl)) {
            dispatchShare(type, null, null, null);
        } else {
            // Created once and reused for later image loads from the same dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getResources().getString(2131689925));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
            }
            progressDialog.show();
            ImageLoader.loadBitmap(imageUrl, new ShareImageCallback(type));
        }
    }

    private void dispatchShare(final int type, byte[] pngData, byte[] thumbData, final String path) {
        switch (type) {
            // Types 3 and 4 pass identical data to shareToWeixin and differ only in the final
            // boolean argument.
            case 3:
                ImageLoader.shareToWeixin(context, title, url, text, imageUrl,
                        null, pngData, thumbData, 14, false);
                break;
            case 4:
                ImageLoader.shareToWeixin(context, title, url, text, imageUrl,
                        null, pngData, thumbData, 14, true);
                break;
            case 5:
                ImageLoader.shareToWeibo(context, title, url, text, pngData);
                break;
            case 6: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TITLE, title);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                Uri uri = null;
                // With no saved file path, as when no image was available, the intent carries only
                // the title and text.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    String filePath = file.getAbsolutePath();
                    Cursor cursor = null;
                    // Looks for an existing media store row whose _data column equals the file
                    // path, and reuses its content uri if one is found. Otherwise the file is
                    // inserted below.
                    cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Images.Media._ID}, "_data=? ", new String[] {filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri pictureUri = Uri.parse("content://media/external/images/media");
                        uri = Uri.withAppendedPath(pictureUri, "" + id);
                    } else if (file.exists()) {
                        // Register the saved image so it can be shared through a content uri
                        ContentValues value = new ContentValues();
                        value.put(MediaStore.Images.Media.DATA, filePath);
                        Uri pictureUri = context.getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                        uri = pictureUri;
                    }
                    // uri stays null when the lookup finds no row and the file does not exist.
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    BukaUtils.grantUriToActivities(context, intent, uri);
                }
                // startActivity needs this flag when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooserIntent = Intent.createChooser(intent, context.getString(2131690942));

                // Checked first, so nothing is started when no app can handle the chooser. Any
                // exception from starting it is printed rather than thrown.
                if (BukaUtils.hasResolver(context, chooserIntent)) {
                    try {
                        context.startActivity(chooserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    private void saveBitmapToFile(Bitmap image, String path) {
        if (image == null) {
            return;
        }

        // Creates any missing directories so FileOutputStream can open the file in the temp dir.
        FileUtil.ensureParentDirs(path);
        try {
            File file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 80 has no effect. flush and close complete the
            // write.
            image.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (IOException e) {
        }
    }
}
