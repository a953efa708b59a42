/*
 * Looks up the phone-number EditText of FragmentMMH5Pay in the inflated view and clears it on
 * unbind. Unbinding works once; a second call throws IllegalStateException.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class FragmentMMH5Pay_ViewBinding implements Unbinder {
  private FragmentMMH5Pay target;

  @UiThread
  public FragmentMMH5Pay_ViewBinding(FragmentMMH5Pay target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an EditText.
    target.phoneNumberEt = Utils.findRequiredViewAsType(source, R.id.entry_phone_number, "field 'phoneNumberEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMMH5Pay target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind call hits the exception above.
    this.target = null;

    target.phoneNumberEt = null;
  }
}
