/*
 * Dialog with a title and a confirm button whose text and handler are stored by setters and
 * applied once in onCreate, so they must be set before the dialog is first shown.
 */
package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;

public class SimpleDialog extends BaseDialog {

  private Button confirmBtn;
  private TextView titleTv;
  private View.OnClickListener confirmListener;
  private int progressValue;

  public SimpleDialog(Context context) {
    super(context);
  }

  public void setProgressText(int resId) {
    this.progressValue = resId;
  }

  public void setConfirmListener(View.OnClickListener listener) {
    this.confirmListener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_simple);
    titleTv = (TextView) findViewById(R.id.dialog_simple_title_tv);
    confirmBtn = (Button) findViewById(R.id.dialog_bsimple_confirm_btn);

    // Non-positive ids, such as the default 0, keep the layout's own title text.
    if (progressValue > 0) {
      titleTv.setText(progressValue);
    }

    if (confirmListener != null) {
      confirmBtn.setOnClickListener(confirmListener);
    }
  }
}
