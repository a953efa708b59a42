/*
 * Tip dialog with two modes, chosen by whether a ComicDetail2 was passed. Without one, onCreate
 * shows the message resource and attaches the confirm listener. With one, it fills the title,
 * message and button from tagline, updateTime and lastChapter.
 */
package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.elvetro.manga.logic.ComicDetail2;
import cn.elvetro.manga.ui.R;

public class TipDialog extends BaseDialog {

  private ComicDetail2 info;
  private TextView titleTv;
  private TextView messageTv;
  private TextView buttonTv;
  private int messageId;
  private View.OnClickListener confirmListener;

  public TipDialog(Context context, ComicDetail2 info) {
    super(context);
    this.info = info;
  }

  /**
   * A plain tip: the message comes from setMessage and the button runs the confirm listener.
   */
  public TipDialog(Context context) {
    super(context);
  }

  public void setMessage(int messageId) {
    this.messageId = messageId;
  }

  public void setOnConfirmListener(View.OnClickListener listener) {
    this.confirmListener = listener;
  }

  /**
   * Empty or null values are skipped, so the layout's default text stays.
   */
  private void setTextIfNotEmpty(TextView tv, String value) {
    if (!TextUtils.isEmpty(value)) {
      tv.setText(value);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_ctrl_tip);
    titleTv = (TextView) findViewById(R.id.id_ctrl_tip_title_tv);
    messageTv = (TextView) findViewById(R.id.id_ctrl_tip_message_tv);
    buttonTv = (TextView) findViewById(R.id.id_ctrl_tip_button_tv);
    if (info == null) {
      // setMessage must be called before the dialog is shown, because setText with resource id 0
      // throws.
      messageTv.setText(messageId);
      buttonTv.setOnClickListener(confirmListener);
      return;
    }

    // In this mode no click listener is attached to the button.
    setTextIfNotEmpty(titleTv, info.tagline);
    setTextIfNotEmpty(messageTv, info.updateTime);
    setTextIfNotEmpty(buttonTv, info.lastChapter);
  }
}
