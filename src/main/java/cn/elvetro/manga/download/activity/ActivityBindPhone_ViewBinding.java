/*
 * Fills the @BindView fields of ActivityBindPhone from a source view and clears them again on
 * unbind. The constructor looks up each id with Utils.findRequiredViewAsType, which fails with the
 * quoted field name if a view is missing or has another type. unbind drops the target reference
 * before nulling every bound field, so a second call throws IllegalStateException.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.md.widget.SendVercodeButton;

import com.facebook.drawee.view.SimpleDraweeView;

public class ActivityBindPhone_ViewBinding implements Unbinder {
    private ActivityBindPhone target;

    @UiThread
    public ActivityBindPhone_ViewBinding(ActivityBindPhone target, View source) {
        this.target = target;

        // Direct assignment works because the target's bound fields are package-private and this
        // class is in the same package.
        target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneEt'", EditText.class);
        target.vercodeEt = Utils.findRequiredViewAsType(source, R.id.vercode, "field 'vercodeEt'", EditText.class);
        target.bindBtn = Utils.findRequiredViewAsType(source, R.id.bind_phone, "field 'bindBtn'", Button.class);
        target.errTips = Utils.findRequiredViewAsType(source, R.id.error_tips, "field 'errTips'", TextView.class);
        target.sendVerCodeTv = Utils.findRequiredViewAsType(source, R.id.send_vercode, "field 'sendVerCodeTv'", SendVercodeButton.class);
        target.scrollView = Utils.findRequiredViewAsType(source, com.facebook.login.R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.avatarIv = Utils.findRequiredViewAsType(source, R.id.avatar_iv, "field 'avatarIv'", SimpleDraweeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityBindPhone t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a repeated unbind fail instead of silently doing
        // nothing.
        this.target = null;

        t.phoneEt = null;
        t.vercodeEt = null;
        t.bindBtn = null;
        t.errTips = null;
        t.sendVerCodeTv = null;
        t.scrollView = null;
        t.avatarIv = null;
    }
}
