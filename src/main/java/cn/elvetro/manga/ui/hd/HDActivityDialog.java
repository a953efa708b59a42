/*
 * Base activity that shows itself as a dialog window with a rounded background, sized from the
 * screen. The size is set when the window attaches and again on each orientation change. After
 * re-sizing, it calls the onLayoutChanged hook, which subclasses override.
 */
package cn.elvetro.manga.ui.hd;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

import app.support2.ScreenUtil;

public class HDActivityDialog extends BukaHDBaseFragmentActivity {

    /**
     * Empty by default; called only after a re-size caused by an orientation change.
     */
    protected void onLayoutChanged(){
        
    }
    
    /**
     * E.g. portrait, 1200px wide, 2px per dp: the 900px minimum does not apply, size is 960 and
     * maxSize is 1344, giving a 960x1344 window. Landscape swaps them to 1344x960.
     */
    private void updateWindowSize() {
        boolean landscape = false;
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int minWindowSize=ScreenUtil.dpToPx(450, HDActivityDialog.this);
        int windowWidth;
        if (landscape) {
            Resources res=Resources.getSystem();
            int barHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
            windowWidth=ScreenUtil.getDisplayHeight(this)-barHeight;
        } else {
            windowWidth=ScreenUtil.getDisplayWidth(this);
        }
        windowWidth=windowWidth>=minWindowSize?windowWidth:minWindowSize;
        int size=(int) ((float)windowWidth*0.8f);
        int maxSize=(int) ((float)size*1.4f);

        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        params.width=landscape?maxSize:size;
        params.height=landscape?size:maxSize;
        this.getWindow().setAttributes(params);
    }

    private int orientation;

    @Override
    public void onAttachedToWindow() {
        super.onContentChanged();
        
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_bg);
        
        // Recorded on attach so that onConfigurationChanged compares against the orientation the
        // window was first sized for.
        this.orientation=getResources().getConfiguration().orientation;
        updateWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(orientation!=newConfig.orientation){
            this.updateWindowSize();
            
            // Runs after the new window size is applied, so subclasses see the updated dimensions.
            onLayoutChanged();
            
            orientation=newConfig.orientation;
        }
    }
}
