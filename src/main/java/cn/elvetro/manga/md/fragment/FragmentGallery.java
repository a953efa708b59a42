/*
 * Shows a list of picture URIs as a full-screen, swipeable gallery and saves the current picture
 * when the touch area is tapped. onCreate fills pictureUrls, title and navigatorHeight from the
 * arguments written by newInstance. onViewCreated wires the ViewPager to GalleryPagerAdapter and
 * measures the real screen size. The adapter uses that size for Fresco resize options and for the
 * maximum zoom of each PhotoDraweeView. A tap follows one of two save paths. On Android Q or
 * later, cacheCurrentImage fetches the decoded image. Otherwise SaveImageSubscriber copies
 * Fresco's cached encoded file to a PathConfig path. Both paths report through showSaveResult.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.support2.ScreenUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.md.widget.GalleryViewPager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseBooleanSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.relex.photodraweeview.PhotoDraweeView;

public class FragmentGallery extends BukaBaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Page shown first when the arguments carry no "selected_index".
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Packs the arguments under the same keys onCreate reads back; navigatorHeight becomes extra
     * bottom margin for the bottom bar.
     */
    public static FragmentGallery newInstance(int selectedIndex, ArrayList<String> pictures, String title, int navigatorHeight) {
        FragmentGallery fragment = new FragmentGallery();
        Bundle args = new Bundle();
        args.putInt("selected_index", selectedIndex);
        args.putStringArrayList("pictures", pictures);
        args.putString("title", title);
        args.putInt("navigator_height", navigatorHeight);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Starting page, read in onCreate and applied once in onViewCreated; later paging is tracked
     * by the ViewPager itself.
     */
    private int selectedIndex = DEFAULT_INDEX;
    /**
     * Pager position n shows pictureUrls.get(n), and the save paths index it with the pager's
     * current item.
     */
    private ArrayList<String> pictureUrls = new ArrayList<String>();

    private GalleryViewPager viewPager;
    private TextView pageIndicator;
    private GalleryPagerAdapter adapter = new GalleryPagerAdapter();
    private View.OnClickListener clickListener = new SaveClickListener();
    private View bottomBar;
    /**
     * Base name for saved files; when empty, the save paths use the current time in milliseconds
     * instead.
     */
    String title;

    /**
     * Real display size in pixels, set in onViewCreated and read by the adapter for resize bounds
     * and zoom limits.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Zero means the bottom bar keeps its layout margin until setNavigatorHeight is called.
     */
    private int navigatorHeight;

    /**
     * Shows a 1-based position, so index 2 of 5 pictures reads "3/5".
     */
    private void updatePageIndicator(int index) {
        String indicator = (index + 1) + "/" + pictureUrls.size();
        pageIndicator.setText(indicator);
    }

    /**
     * Needs the view to exist, because updateBottomBarMargin dereferences bottomBar, which is
     * assigned only in onViewCreated.
     */
    public void setNavigatorHeight(int height) {
        navigatorHeight = height;
        updateBottomBarMargin();
    }

    /**
     * Keeps the left, top and right margins and sets the bottom to navigatorHeight plus 5dp
     * converted by ScreenUtil.dpToPx, then requests a relayout so the change shows.
     */
    private void updateBottomBarMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, navigatorHeight + ScreenUtil.dpToPx(5.0F, getActivity()));
        bottomBar.requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments take precedence; savedInstanceState is read only when no arguments
        // were set.
        Bundle args = getArguments();
        if (args == null) {
            args = savedInstanceState;
        }
        if (args != null) {
            selectedIndex = args.getInt("selected_index", DEFAULT_INDEX);
            ArrayList<String> pictures = args.getStringArrayList("pictures");
            title = args.getString("title");
            if (pictures != null) {
                pictureUrls.addAll(pictures);
            }
            // A missing key yields 0, which leaves the bottom bar margin untouched in
            // onViewCreated.
            navigatorHeight = args.getInt("navigator_height");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageIndicator = view.findViewById(R.id.page_indicator);
        View touchView = view.findViewById(R.id.touch_view);
        TextView saveTextView = view.findViewById(R.id.save);
        viewPager = view.findViewById(R.id.pager);
        bottomBar = view.findViewById(R.id.bottom_bar);
        // The adapter must be set before setCurrentItem, or the selected index would have no page
        // to move to.
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so each neighbour's Fresco request
        // starts before it is swiped in.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(selectedIndex);
        // The listener is added only after setCurrentItem, so onPageSelected never fires for the
        // starting page and the indicator is set by hand.
        updatePageIndicator(selectedIndex);
        viewPager.addOnPageChangeListener(this);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the area under system bars, so the sizes are the whole display
        // rather than the app window.
        wm.getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        touchView.setOnClickListener(clickListener);
        if (navigatorHeight != 0) {
            updateBottomBarMargin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePageIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Handles taps on the touch view by saving the picture currently shown.
     */
    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // From Android Q the decoded image is fetched and passed on; older versions copy the
            // encoded file out of the disk cache.
            if (BukaUtils.isAndroidQOrLater()) {
                cacheCurrentImage(FragmentGallery.this, v.getContext());
            } else {
                int item = viewPager.getCurrentItem();
                String picName = TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title;
                // The page number passed is 1-based; an empty path from PathConfig is reported as
                // a failed save.
                String path = PathConfig.getSavedPicturePath(picName, item + 1);
                if (TextUtils.isEmpty(path)) {
                    showSaveResult(FragmentGallery.this, false, null);
                } else {
                    File file = new File(path);
                    // An existing file counts as already saved; it is not copied again, only
                    // re-announced to the media scanner.
                    if (!file.exists()) {
                        Uri uri = Uri.parse(pictureUrls.get(item));
                        // The cache check is asynchronous; UiThreadImmediateExecutorService runs
                        // the callback on the UI thread, so the toasts in the subscriber can touch
                        // views.
                        Fresco.getImagePipeline().isInDiskCache(uri).subscribe(new SaveImageSubscriber(uri, path), UiThreadImmediateExecutorService.getInstance());
                    } else {
                        showSaveResult(FragmentGallery.this, true, path);
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                }
            }
        }
    }

    /**
     * Receives the disk-cache lookup result and, on a hit, copies the cached bytes to path; each
     * outcome ends in exactly one showSaveResult call.
     */
    private class SaveImageSubscriber extends BaseBooleanSubscriber {
        private Uri uri;
        private String path;

        public SaveImageSubscriber(Uri uri, String path) {
            this.uri = uri;
            this.path = path;
        }

        @Override
        protected void onNewResultImpl(boolean isInDiskCache) {
            // Becomes true only after the whole copy loop finishes without an exception.
            boolean saved = false;
            if (isInDiskCache) {
                // Copy the encoded image straight out of Fresco's disk cache
                DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
                ImageRequest imageRequest = ImageRequest.fromUri(uri);
                // The key is derived from the URI alone with a null caller context, then used to
                // look up the main file cache.
                CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(imageRequest, null);
                BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (binaryResource != null) {
                    // The cast assumes the main file cache hands back file-backed resources.
                    FileBinaryResource fbr = (FileBinaryResource) binaryResource;
                    String srcPath = fbr.getFile().getAbsolutePath();
                    String destPath = path;
                    if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(destPath)) {
                        File srcFile = new File(srcPath);
                        File destFile = new File(destPath);
                        if (srcFile.exists() && srcFile.isFile()) {
                            boolean created = true;
                            try {
                                if (!destFile.exists()) {
                                    // Missing parent folders are created first; an IOException
                                    // from createNewFile marks the destination as unusable.
                                    destFile.getParentFile().mkdirs();
                                    destFile.createNewFile();
                                }
                            } catch (IOException e) {
                                created = false;
                            }
                            // Copying starts only if the destination exists, the source is
                            // readable and the destination is writable; otherwise saved stays
                            // false.
                            if (created && srcFile.canRead() && destFile.canWrite()) {
                                FileInputStream fileInputStream = null;
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileInputStream = new FileInputStream(srcFile);
                                    fileOutputStream = new FileOutputStream(destFile);
                                    // Copies in 1024-byte chunks and writes only the count read
                                    // each time, so the last partial chunk is not padded.
                                    byte[] buf = new byte[1024];
                                    int num;
                                    while ((num = fileInputStream.read(buf)) != -1) {
                                        fileOutputStream.write(buf, 0, num);
                                    }
                                    saved = true;
                                } catch (FileNotFoundException fne) {
                                } catch (IOException ioe) {
                                } finally {
                                    // Both streams are closed whether or not the copy succeeded;
                                    // close errors are swallowed and do not change saved.
                                    try {
                                        if (null != fileInputStream) {
                                            fileInputStream.close();
                                        }
                                        if (null != fileOutputStream) {
                                            fileOutputStream.close();
                                        }
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                    if (saved) {
                        showSaveResult(FragmentGallery.this, true, path);
                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    } else {
                        showSaveResult(FragmentGallery.this, false, null);
                    }
                } else {
                    // The cache reported a hit but returned no resource, which counts as a
                    // failure.
                    showSaveResult(FragmentGallery.this, false, null);
                }
            } else {
                // The image is not fetched when it is missing from the disk cache; the save simply
                // fails.
                showSaveResult(FragmentGallery.this, false, null);
            }
        }

        @Override
        protected void onFailureImpl(DataSource<Boolean> dataSource) {
            showSaveResult(FragmentGallery.this, false, null);
        }
    }

    /**
     * With saved true, path must be non-null. A path under the picture directory is shown relative
     * to it, dropping the separator. For example, with root "/p" and path "/p/a_3.jpg", the toast
     * text ends in "a_3.jpg".
     */
    static void showSaveResult(FragmentGallery fragment, boolean saved, String path) {
        if (saved) {
            String picRoot = PathConfig.getPictureDir();
            String suffix = path.startsWith(picRoot) ? path.substring(picRoot.length() + 1, path.length()) : path;
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.saved_to) + suffix, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.save_failed_title), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the fragment's pager position, title and URL list to build the same name and 1-based
     * path as the older save path. It then fetches the decoded image progressively and hands it,
     * with those values, to CoverBitmapSubscriber on the UI thread. Unlike the older path, it does
     * not check the path for emptiness.
     */
    static void cacheCurrentImage(FragmentGallery fragment, Context ctx) {
        int item = fragment.viewPager.getCurrentItem();
        String picName = TextUtils.isEmpty(fragment.title) ? String.valueOf(System.currentTimeMillis()) : fragment.title;
        String path = PathConfig.getSavedPicturePath(picName, item + 1);
        Uri uri = Uri.parse(fragment.pictureUrls.get(item));
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, ctx).subscribe(new CoverBitmapSubscriber(fragment, ctx, picName, item, path), UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Builds one zoomable Fresco view per picture; the view itself is the page object ViewPager
     * tracks.
     */
    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check works because instantiateItem returns the added view as the page key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view; the adapter keeps no other reference to it.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Bounds decoding to the screen width and ten screen heights, so tall strips are
            // decoded with more height before downscaling. For example, a 1080x2160 screen gives a
            // 1080x21600 limit.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pictureUrls.get(position))).
                    setResizeOptions(new ResizeOptions(screenWidth, screenHeight * 10)).build();
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(photoDraweeView.getController()).setAutoPlayAnimations(true);
            builder.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                    ImageInfo ii = (ImageInfo) imageInfo;
                    super.onFinalImageSet(id, ii, anim);
                    if (null != ii) {
                        // Tells the view the real image size so its zoom and fit calculations
                        // match the picture.
                        photoDraweeView.update(ii.getWidth(), ii.getHeight());
                        float w = ii.getWidth(), h = ii.getHeight();
                        // Allow zooming far enough that long images can fill the screen
                        float vsRatio = screenWidth * 1.0f / screenHeight;
                        float imageRatio = w / h;
                        float scaleRatio = imageRatio > vsRatio ? imageRatio * screenHeight / screenWidth : (h / w) * screenWidth / screenHeight;
                        // Only extreme shapes raise the limit; ratios of 3 or less keep
                        // PhotoDraweeView's default maximum scale.
                        if (scaleRatio > 3f) {
                            photoDraweeView.setMaximumScale(scaleRatio);
                        }
                    }
                }
            });
            photoDraweeView.setController(builder.build());
            // A failure to add the view is only printed, and the view is still returned as the
            // page object.
            try {
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }
    }
}
