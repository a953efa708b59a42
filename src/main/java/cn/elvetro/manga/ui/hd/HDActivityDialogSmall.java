/*
 * Base activity that shows itself as a narrow dialog window with a rounded background. The width
 * is fixed at 366dp, and the height fills the screen minus the status and navigation bars, up to
 * 525dp. Sizes are computed when the window attaches and applied again on orientation change.
 */
package cn.elvetro.manga.ui.hd;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

import app.support2.ScreenUtil;

public class HDActivityDialogSmall extends BukaHDBaseFragmentActivity {

    private int dialogWidth, maxHeight, navBarHeight; 
    
    private void updateWindowSize() {
        int barHeight;
        Resources res=Resources.getSystem();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        barHeight = res.getDimensionPixelSize(resId);

        // E.g. at 2px per dp: a 1600px display minus a 50px bar and a 96px navigation allowance
        // gives 1454, capped at 1050. The width is 732.
        int windowHeight=ScreenUtil.getDisplayHeight(this)-barHeight-navBarHeight;
        if(windowHeight>maxHeight){
            windowHeight=maxHeight;
        }
        
        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        params.width=dialogWidth;
        params.height=windowHeight;
        this.getWindow().setAttributes(params);
    }

    private int orientation;

    @Override
    public void onAttachedToWindow() {
        super.onContentChanged();
        
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_bg);
        
        this.orientation=getResources().getConfiguration().orientation;

        // Computed before updateWindowSize, which reads these fields; they are still 0 until this
        // runs.
        dialogWidth=ScreenUtil.dpToPx(366, this);
        maxHeight=ScreenUtil.dpToPx(525, this);
        navBarHeight=ScreenUtil.dpToPx(48, this);
        updateWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(orientation!=newConfig.orientation){
            this.updateWindowSize();
            orientation=newConfig.orientation;
        }
    }
}
