/*
 * About screen shown as a fixed-size window. Its buttons open browser pages, a mail composer, or
 * in-app web pages through HDActivityWebView, or close the screen. The window is sized in onCreate
 * after the layout is set and sized again whenever the orientation value changes.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.support2.ScreenUtil;

public class HDActivityAboutBuka extends BukaHDBaseActivity implements View.OnClickListener {
    /**
     * Width is a fixed 506dp and height is 4/3 of the width, capped at the usable screen height
     * minus 20dp. At 2px per dp the width is 1012 and the height 1349; with a 1600px display and a
     * 50px status bar, the cap is 1550-40=1510, so 1349 is kept.
     */
    private void updateWindowSize() {
        int barHeight;
        Resources res=Resources.getSystem();
        // The status bar height is read from the platform's own dimension resource and subtracted
        // from the display height.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        barHeight = res.getDimensionPixelSize(resId);
        int windowHeight = ScreenUtil.getDisplayHeight(this)-barHeight;
        
        int dialogWidth=ScreenUtil.dpToPx(506, this);
        int dialogHeight=dialogWidth*4/3;
        
        dialogHeight=Math.min(dialogHeight, windowHeight-ScreenUtil.dpToPx(20, this));
        
        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        params.width=dialogWidth;
        params.height=dialogHeight;
        this.getWindow().setAttributes(params);
    }
    
    private void openWebPage(int titleId, String url) {
        // Every in-app page is opened with the same three extras; only the title resource and the
        // URL differ.
        Intent intent = new Intent(
                this, HDActivityWebView.class);
        intent.putExtra("key_title", getString(titleId));
        intent.putExtra("key_url", url);
        intent.putExtra("key_flag", 0);
        startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnEmail: {
            // ACTION_SENDTO throws when no app handles mail links; the exception is swallowed, so
            // the click then does nothing.
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:bd@comic-app.example"));
                startActivity(intent);
            } catch (Exception e) {

            }
            break;
        }
        case R.id.btnBuka: {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://comic-app.example"));
            startActivity(intent);
            break;
        }
        case R.id.btnHwu: {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://partner-studio.example/"));
            startActivity(intent);
            break;
        }
        case R.id.btnRecruit: {
            openWebPage(R.string.jobs, "http://soft.comic-app.example:8000/recruit/index.php?hd=1");
            break;
        }
        case R.id.btnIP: {
            String url = "http://soft.comic-app.example:8000/copyright.php?hd=1";
            openWebPage(R.string.ip_infringement, url);
            break;
        }
        case R.id.btnPrivate:
            openWebPage(R.string.privacy_agreement, "https://cdn.manga-app.example/info/privacy_agreement.html");
            break;
        case R.id.btnTermOfUse:
            openWebPage(R.string.user_terms1, "https://cdn.manga-app.example/info/use_agreement_v1.html");
            break;
        case R.id.btnQuit:
            finish();
            break;
        }
    }
    
    /**
     * Starts at 0, which matches no landscape or portrait value, so the first configuration change
     * always re-sizes the window.
     */
    private int orientation;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(orientation!=newConfig.orientation){
            this.updateWindowSize();
            orientation=newConfig.orientation;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about_buka);
        
        // Runs after setContentView so the window attributes apply to the inflated dialog layout.
        updateWindowSize();
        
        findViewById(R.id.btnBuka).setOnClickListener(this);
        findViewById(R.id.btnHwu).setOnClickListener(this);
        findViewById(R.id.btnEmail).setOnClickListener(this);
        findViewById(R.id.btnRecruit).setOnClickListener(this);
        findViewById(R.id.btnPrivate).setOnClickListener(this);
        findViewById(R.id.btnTermOfUse).setOnClickListener(this);
        // btnSina is registered, but onClick has no case for it, so a click on it does nothing.
        findViewById(R.id.btnSina).setOnClickListener(this);
        findViewById(R.id.btnQuit).setOnClickListener(this);
        findViewById(R.id.btnIP).setOnClickListener(this);
    }
 
}
