/*
 * Forwards a cancel of the QualityDialog, from a back press or a touch outside, to its callback's
 * onCancel when a callback is set.
 */
package cn.elvetro.manga.md.dialog;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
  final QualityDialog dialog;

  CancelListener(QualityDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (this.dialog.callback != null) {
      this.dialog.callback.onCancel();
    }
  }
}
