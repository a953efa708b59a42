/*
 * Profile header view that inflates its layout, caches its child views, and fills them from a
 * TitleDataSource passed to setDataSource. setBtState switches the follow button between three
 * FocusState looks. Both methods hide parts of the header for a cancelled account. setBtState
 * reads the stored data source, so it only sees the cancelled flag after setDataSource has run.
 * For the banner, setDataSource hands this view either to a PaletteColorCallback, when a bitmap is
 * loaded, or to a posted TitleColorRunnable. The action listener is kept in a package-visible
 * field.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;

import cn.elvetro.manga.md.model.TitleDataSource;

import com.facebook.drawee.view.SimpleDraweeView;

import app.support.ImageLoader;

public class UserCenterTitleView extends RelativeLayout {

    public enum FocusState {
        Not_Focus,
        Had_Focus,
        Edit
    }

    public interface TitleActionListener {
        void onAction(int id);
    }

    private Context context;

    private SimpleDraweeView backgroundSdv;
    private SimpleDraweeView avatarSdv;
    private ImageView vipIcon;
    private View followedView;
    private View fansView;
    private TextView fansCountText;
    private TextView followCountText;
    private TextView tipText;
    private TextView nameText;
    private TextView descText;
    private Button titleButton;
    private TextView titleText;
    private ImageView typeIcon;

    /**
     * Stays null until setBtState gets past the cancelled-account check. After that it holds the
     * last state applied.
     */
    private FocusState focusState;
    TitleActionListener listener;

    private TitleDataSource userInfo;

    /**
     * The layout is inflated with attach set to true, so the findViewById lookups below resolve
     * against its children.
     */
    public UserCenterTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(2131493464, this, true);
        backgroundSdv = (SimpleDraweeView) findViewById(R.id.background);
        avatarSdv = (SimpleDraweeView) findViewById(R.id.avatar);
        vipIcon = findViewById(R.id.vip);
        followedView = findViewById(R.id.FollowedCount);
        fansView = findViewById(R.id.FansCount);
        fansCountText = (TextView) findViewById(R.id.FansCountText);
        followCountText = (TextView) findViewById(R.id.FollowedCountText);
        tipText = (TextView) findViewById(R.id.tip_text);
        nameText = (TextView) findViewById(R.id.userName);
        descText = (TextView) findViewById(R.id.description);
        titleButton = (Button) findViewById(R.id.title_bt);
        titleText = (TextView) findViewById(R.id.title);
        typeIcon = findViewById(R.id.type);
    }

    /**
     * This is the measured height, which is 0 before the first measure pass.
     */
    public int getBgHeight() {
        return this.backgroundSdv.getMeasuredHeight();
    }

    public FocusState getBtState() {
        return focusState;
    }

    public void setBtState(FocusState focusState) {
        // For a cancelled account the button is hidden and the method returns before storing the
        // new state, so getBtState keeps reporting the earlier one.
        if (userInfo != null && userInfo.isCancelAccount) {
            titleButton.setVisibility(View.GONE);
            return;
        }
        Resources resources = context.getResources();
        titleButton.setVisibility(View.VISIBLE);
        this.focusState = focusState;
        Drawable btBack;
        if (focusState == FocusState.Not_Focus) {
            btBack = resources.getDrawable(2131230951);
            titleButton.setTextColor(Color.WHITE);
            titleButton.setText(resources.getString(2131691160));
        } else if (focusState == FocusState.Had_Focus) {
            btBack = resources.getDrawable(2131230950);
            titleButton.setTextColor(resources.getColor(2131099956));
            titleButton.setText(resources.getString(2131691161));
        } else {
            btBack = resources.getDrawable(2131230949);
            titleButton.setTextColor(resources.getColor(2131099830));
            titleButton.setText(resources.getString(2131691157));
        }
        titleButton.setBackgroundDrawable(btBack);
    }

    public void setDataSource(TitleDataSource userInfo) {
        // The source is stored before the null check, so passing null clears it, and a later
        // setBtState no longer sees a cancelled account.
        this.userInfo = userInfo;
        if (userInfo == null) {
            return;
        }
        ImageLoader.playAnimatedImage(avatarSdv, this.userInfo.head);
        fansCountText.setText(String.valueOf(this.userInfo.followers));
        // For a cancelled account the number just written is replaced by a fixed string. The
        // following count is handled the same way.
        if (userInfo != null && userInfo.isCancelAccount) {
            fansCountText.setText(getContext().getString(2131690300));
        }
        followCountText.setText(String.valueOf(this.userInfo.following));
        if (userInfo != null && userInfo.isCancelAccount) {
            followCountText.setText(getContext().getString(2131690300));
        }
        // Gender values 1 and 2 each pick one of two icons. Any other value hides the icon.
        if (userInfo.gender == 2 || userInfo.gender == 1) {
            int type = userInfo.gender == 2 ? 2131231124 : 2131231125;
            typeIcon.setImageResource(type);
            typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
        nameText.setText(this.userInfo.name);
        if (TextUtils.isEmpty(this.userInfo.intro)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(this.userInfo.intro);
        }
        // The background URI is set before the emptiness check; a null banner clears the image.
        Uri uri = this.userInfo.banner == null ? null : Uri.parse(this.userInfo.banner);
        backgroundSdv.setImageURI(uri);
        // There are three outcomes. A non-empty banner loads its bitmap into a palette callback. A
        // null or empty banner with a listener set posts a runnable. A null or empty banner with
        // no listener does nothing more.
        if (!TextUtils.isEmpty(userInfo.banner)) {
            ImageLoader.loadBitmap(this.userInfo.banner, new PaletteColorCallback(this));
        } else if (listener != null) {
            post(new TitleColorRunnable(this));
        }
        if (this.userInfo.verified) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(this.userInfo.verifiedText);
        } else {
            tipText.setVisibility(View.GONE);
        }
        // The VIP icon shows only when vipStatus is exactly 1.
        vipIcon.setVisibility((this.userInfo.vipStatus == 1) ? View.VISIBLE : View.GONE);

        titleText.setText(String.valueOf(this.userInfo.userId));
        // A cancelled account hides the user id text set just above.
        if (this.userInfo.isCancelAccount) {
            titleText.setVisibility(View.GONE);
        }
    }

    public void setFansListener(OnClickListener clickListener) {
        fansView.setOnClickListener(clickListener);
    }

    public void setFollowedListener(OnClickListener clickListener) {
        followedView.setOnClickListener(clickListener);
    }

    public void setListener(TitleActionListener listener) {
        this.listener = listener;
    }

    public void setTitleBtClickListener(OnClickListener clickListener) {
        titleButton.setOnClickListener(clickListener);
    }
}
