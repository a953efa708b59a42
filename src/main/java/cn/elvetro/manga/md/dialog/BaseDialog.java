package cn.elvetro.manga.md.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * Dialog without a title bar on a transparent window, so the content view draws its own
 * background.
 */
public class BaseDialog extends Dialog {

  public BaseDialog(Context context) {
    super(context);
    // Requested here, before any content: callers may set the content view before show().
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }
}
