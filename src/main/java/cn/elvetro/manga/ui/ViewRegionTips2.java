/*
 * Overlay that shows one of four tip layouts for a reading mode and maps a touch point to a region
 * code: 1, -1, 0, or -2 when the display size is unknown. The screen is cut into thirds of width
 * and height, and two modes also use quarters of height. onFinishInflate hides the view, looks up
 * the four layouts and hides them; setType then shows the layout for the mode, and getRegion reads
 * that same mode.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.support2.ScreenUtil;

import com.facebook.login.R;

public class ViewRegionTips2 extends RelativeLayout
{
	public static final int TYPE_VERTICAL					= 0;
	// getRegion的结果：屏幕尺寸未知，无区域
	public static final int REGION_NONE					= -2;

	/**
	 * Cleared in onDetachedFromWindow, after which hideAll fails and setType does nothing.
	 */
	private LinearLayout tipLayout0;
	private LinearLayout tipLayout1;
	private LinearLayout tipLayout2;
	private LinearLayout tipLayout3;

	//当前状态
	private int type = TYPE_VERTICAL;
	private int regionWidth = 0;
	private int regionHeight = 0;
	private int regionQuarterHeight = 0;

	public ViewRegionTips2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//显示指定类型内容
	public void setType(int type)
	{	
		if (!hideAll())
		{
			return;
		}

		//计算坐标
		regionWidth = ScreenUtil.getDisplayWidth(getContext()) / 3;
		regionHeight = ScreenUtil.getDisplayHeight(getContext()) / 3;
		regionQuarterHeight = ScreenUtil.getDisplayHeight(getContext()) / 4;

		this.type = type;
		
		if(type == TYPE_VERTICAL){
			tipLayout0.setVisibility(View.VISIBLE);
		}
		else if(type == 1){
			tipLayout1.setVisibility(View.VISIBLE);
		}
		else if(type == 3){
			tipLayout3.setVisibility(View.VISIBLE);
		}
		else{
			tipLayout2.setVisibility(View.VISIBLE);
		}		
	}

	//隐藏
	public boolean hide()
	{
		if (getVisibility() == View.GONE)
		{
			return false;
		}

		setVisibility(View.GONE);

		return true;
	}

	private boolean hideAll(){
		if (tipLayout2 == null || tipLayout1 == null || tipLayout2 == null || tipLayout3 == null){
			return false;
		}
		
		tipLayout0.setVisibility(View.GONE);
		tipLayout1.setVisibility(View.GONE);
		tipLayout2.setVisibility(View.GONE);
		tipLayout3.setVisibility(View.GONE);

		return true;
	}

	//根据点击的位置获取对应的区域
	public int getRegion(int x, int y)
	{
		// Thirds are recomputed on each call, so a change in display size is picked up. A
		// 1080x1920 display gives regionWidth 360, regionHeight 640 and regionQuarterHeight 480.
		regionWidth = ScreenUtil.getDisplayWidth(getContext()) / 3;
		regionHeight = ScreenUtil.getDisplayHeight(getContext()) / 3;
		regionQuarterHeight = ScreenUtil.getDisplayHeight(getContext()) / 4;
		
		if (regionWidth <= 0 || regionHeight <= 0)
		{
			return -2;
		}

		// Vertical mode: the top third returns 1, the left and right thirds below it return -1,
		// and the centre column returns 0.
		if (type == TYPE_VERTICAL)
		{
			if (y <= regionHeight)
			{
				return 1;
			}

			if (x <= regionWidth || x >= (2 * regionWidth))
			{
				return -1;
			}			
		}
		else if (type == 3){
			if (x <= regionWidth){
				return 1;
			}

			if (x >= (2 * regionWidth))
			{
				return -1;
			}
		}
		else if (type == 1){
			if (x <= regionWidth)
			{
				return 1;
			}

			if (y <= regionQuarterHeight || y >= (3 * regionQuarterHeight) ||
					x >= (2 * regionWidth))
			{
				return -1;
			}
		}		
		else			
		{
			if (x >= (2 * regionWidth)){
				return 1;
			}

			if (y <= regionQuarterHeight || y >= (3 * regionQuarterHeight) ||
					x <= regionWidth)
			{
				return -1;
			}
		}

		return 0;
	}

	@Override
	protected void onFinishInflate()
	{
		//先隐藏
		setVisibility(View.GONE);


		//计算坐标
		regionWidth = ScreenUtil.getDisplayWidth(getContext()) / 3;
		regionHeight = ScreenUtil.getDisplayHeight(getContext()) / 3;
		regionQuarterHeight = ScreenUtil.getDisplayHeight(getContext()) / 4;
		tipLayout0 = (LinearLayout)findViewById(R.id.tips_0);
		tipLayout1 = (LinearLayout)findViewById(R.id.tips_1);
		tipLayout2 = (LinearLayout)findViewById(R.id.tips_2);
		tipLayout3 = (LinearLayout)findViewById(R.id.tips_3);

		setOnClickListener(new TipsHideClickListener(this));

		hideAll();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setOnClickListener(null);

		tipLayout0 = null;
		tipLayout1 = null;
		tipLayout2 = null;
		tipLayout3 = null;
	}
	
}
