/*
 * Connects ActivityChangeBindPhone's annotated view fields to its layout and clears them again.
 * The constructor looks up each view in source by id and assigns it to the matching field. unbind
 * sets every one of those fields to null and can run only once per binding.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.md.widget.SendVercodeButton;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.R;

/**
 * The activity stores this object as its Unbinder and calls unbind from onDestroy.
 */
public class ActivityChangeBindPhone_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ActivityChangeBindPhone target;

  @UiThread
  public ActivityChangeBindPhone_ViewBinding(ActivityChangeBindPhone target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted field name is used in that error message.
    target.step1Layout = Utils.findRequiredViewAsType(source, R.id.step1Layout, "field 'step1Layout'", LinearLayout.class);
    target.originalPhoneTv = Utils.findRequiredViewAsType(source, R.id.original_phone_tv, "field 'originalPhoneTv'", TextView.class);
    target.originalPwdEt = Utils.findRequiredViewAsType(source, R.id.original_pwd_et, "field 'originalPwdEt'", EditText.class);
    target.errTips1 = Utils.findRequiredViewAsType(source, R.id.err_tips_1, "field 'errTips1'", TextView.class);
    target.originalVerCodeLayout = Utils.findRequiredViewAsType(source, R.id.original_verCode_layout, "field 'originalVerCodeLayout'", LinearLayout.class);
    target.originalVercodeEt = Utils.findRequiredViewAsType(source, R.id.original_vercode_et, "field 'originalVercodeEt'", EditText.class);
    target.originalSendCodeBtn = Utils.findRequiredViewAsType(source, R.id.original_sendcode_btn, "field 'originalSendCodeBtn'", SendVercodeButton.class);
    target.methodSwitchTv = Utils.findRequiredViewAsType(source, R.id.method_switch_tv, "field 'methodSwitchTv'", TextView.class);
    target.nextStepBtn = Utils.findRequiredViewAsType(source, R.id.next_step_btn, "field 'nextStepBtn'", Button.class);
    target.step2Layout = Utils.findRequiredViewAsType(source, R.id.step2Layout, "field 'step2Layout'", LinearLayout.class);
    target.errTips2 = Utils.findRequiredViewAsType(source, R.id.err_tips_2, "field 'errTips2'", TextView.class);
    target.newPhoneEt = Utils.findRequiredViewAsType(source, R.id.new_phone_et, "field 'newPhoneEt'", EditText.class);
    target.newCodeEt = Utils.findRequiredViewAsType(source, R.id.new_code_et, "field 'newCodeEt'", EditText.class);
    target.newSendCodeBtn = Utils.findRequiredViewAsType(source, R.id.new_sendcode_btn, "field 'newSendCodeBtn'", SendVercodeButton.class);
    target.bindBtn = Utils.findRequiredViewAsType(source, R.id.bind_btn, "field 'bindBtn'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    // The avatar field is bound to the view with id img.
    target.avatarIv = Utils.findRequiredViewAsType(source, R.id.img, "field 'avatarIv'", SimpleDraweeView.class);
    // onCreate later assigns this same field again by looking up the same id.
    target.statusBox = Utils.findRequiredViewAsType(source, R.id.download_status_box, "field 'statusBox'", ViewDownloadStatusBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityChangeBindPhone target = this.target;
    // A second unbind throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, code that still touches these views, such as a late task result, must
    // null-check them, as GetUserPhoneTask does for statusBox.
    target.step1Layout = null;
    target.originalPhoneTv = null;
    target.originalPwdEt = null;
    target.errTips1 = null;
    target.originalVerCodeLayout = null;
    target.originalVercodeEt = null;
    target.originalSendCodeBtn = null;
    target.methodSwitchTv = null;
    target.nextStepBtn = null;
    target.step2Layout = null;
    target.errTips2 = null;
    target.newPhoneEt = null;
    target.newCodeEt = null;
    target.newSendCodeBtn = null;
    target.bindBtn = null;
    target.scrollView = null;
    target.avatarIv = null;
    target.statusBox = null;
  }
}
