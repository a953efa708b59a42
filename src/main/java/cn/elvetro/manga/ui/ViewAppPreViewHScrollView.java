/*
 * Shows a horizontal strip of thumbnail images loaded with Fresco, each opening a gallery at its
 * own index when tapped. setupViews converts the dp sizes to pixels and creates the inner
 * container, so it must run before setImages, which rebuilds the strip from two equally long URL
 * arrays.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elvetro.manga.R;
import cn.elvetro.manga.download.activity.ActivityGallery;

import app.support2.ScreenUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;

public class ViewAppPreViewHScrollView extends HorizontalScrollView
{
	/**
	 * Holds the thumbnails; created by setupViews and added as the scroll view's child.
	 */
	private LinearLayout container = null;
	private SimpleDraweeView[] thumbViews = null;
	
	/**
	 * In dp until setupViews converts these four fields to pixels in place.
	 */
	private int thumbWidth = 80;
	private int thumbHeight = 120;
	private int edgePadding = 10;
	private int thumbSpacing = 2;
	
	public ViewAppPreViewHScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}		
	
	public void setupViews()
	{
		Context context = getContext();

		thumbWidth = ScreenUtil.dpToPx(thumbWidth, context);
		thumbHeight = ScreenUtil.dpToPx(thumbHeight, context);
		edgePadding = ScreenUtil.dpToPx(edgePadding, context);
		thumbSpacing = ScreenUtil.dpToPx(thumbSpacing, context);
		container = new LinearLayout(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.HORIZONTAL);		
		container.setPadding(edgePadding, 0, edgePadding, 0);
		container.setClipToPadding(false);
		container.setClipChildren(false);
		addView(container);
	}

	public void removeContainer(){
		removeView(container);
	}

	public void setImages(final String[] thumbUrls,final String[] imageUrls)
	{
        // Null, empty or mismatched arrays leave the current thumbnails untouched.
        if (imageUrls == null || thumbUrls == null || imageUrls.length == 0|| thumbUrls.length == 0 || imageUrls.length != thumbUrls.length)
            return;
        container.removeAllViews();
        
		thumbViews = new SimpleDraweeView[imageUrls.length];				

		for (int i = 0; i < thumbViews.length; i++) {			
			final int index = i;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
			// Spacing goes only between thumbnails; the outer gaps come from the container's
			// padding.
			if (i > 0)
				params.leftMargin = thumbSpacing;
			thumbViews[i] = new SimpleDraweeView(getContext());
			thumbViews[i].setLayoutParams(params);
			thumbViews[i].setBackgroundResource(R.drawable.bga_default);
			thumbViews[i].setClickable(true);
			thumbViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
			thumbViews[i].setOnClickListener(new OnClickListener() 
			{					
				@Override
				public void onClick(View v) 
				{
					// The whole list of full-size URLs is passed so the gallery can page through
					// all images, starting at the tapped one.
					ArrayList imageUrlList = new ArrayList();
					for (String imageUrl : imageUrls){
						imageUrlList.add(imageUrl);
					}
					ActivityGallery.start(getContext(), index, imageUrlList,"");
				}
			});
			
			BaseControllerListener controllerListener = new BaseControllerListener() {

				@Override
				public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
					ImageInfo info = (ImageInfo) imageInfo;
					super.onFinalImageSet(id,info,anim);
					// Example: a 600x900 image with thumbHeight at 240 px gives a width of
					// (600/900)*240 = 160 px.
					ViewGroup.LayoutParams params = thumbViews[index].getLayoutParams();
					// keep the thumbnail height and scale the width to the image's aspect ratio
					params.width = (int)(((float)info.getWidth()/info.getHeight()) * thumbHeight);
					thumbViews[index].requestLayout();
				}
			};
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener)
					.setUri(Uri.parse(thumbUrls[i])).build();

			thumbViews[i].setController(controller);

			this.container.addView(thumbViews[index]);
		}				

	}

	
}
