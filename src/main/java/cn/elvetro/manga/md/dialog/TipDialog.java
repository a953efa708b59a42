package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.elvetro.manga.logic.ComicDetail2;
import cn.elvetro.manga.ui.R;

/**
 * Dialog whose title, message and button text come from a ComicDetail2.
 */
public class TipDialog extends BaseDialog {

  private ComicDetail2 info;
  private TextView titleTv;
  private TextView messageTv;
  private TextView buttonTv;

  /**
   * info must be non-null, since onCreate reads its fields.
   */
  public TipDialog(Context context, ComicDetail2 info) {
    super(context);
    this.info = info;
  }

  /**
   * Null or empty values keep the text from the layout instead of blanking the view.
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

    setTextIfNotEmpty(titleTv, info.tagline);
    setTextIfNotEmpty(messageTv, info.updateTime);
    setTextIfNotEmpty(buttonTv, info.lastChapter);
  }
}
