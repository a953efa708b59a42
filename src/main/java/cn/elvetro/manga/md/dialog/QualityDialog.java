/*
 * Two-option choice dialog: the left option is mode 0, the right option is mode 1, and tapping
 * either one switches the check icons. Confirm dismisses the dialog and then reports the current
 * mode to the callback. The close icon only dismisses, and a cancel by back press or outside touch
 * reaches the callback's onCancel through CancelListener. View fields are assigned in onCreate, so
 * setTitle, setMajorButton, setMinorButton and setIconColor work only after the dialog has been
 * created.
 */
package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import cn.elvetro.manga.ui.R;

public class QualityDialog extends BaseDialog {

  /**
   * Starts at 0, so the left option is shown selected when the dialog opens.
   */
  private int mode = 0;
  private Drawable tintedIcon;

  private TextView titleTv;
  private ImageView closeIcon;
  private TextView confirmBtn;
  private LinearLayout leftOption;
  private TextView leftTitleTv;
  private TextView leftMessageTv;
  private ImageView leftIcon;
  private LinearLayout rightOption;
  private TextView rightTitleTv;
  private TextView rightMessageTv;
  private ImageView rightIcon;

  public QualityDialog(Context context) {
    super(context);
  }

  /**
   * Only 0 and 1 change the icons; any other value is stored but leaves both icons as they were.
   * The selected side uses tintedIcon when setIconColor has provided one, and the default selected
   * drawable otherwise.
   */
  private void setMode(int mode) {
    this.mode = mode;
    if (mode == 0) {
      leftIcon.setImageDrawable(tintedIcon == null ? getContext().getResources().getDrawable(R.drawable.quality_selected) : tintedIcon);
      rightIcon.setImageResource(R.drawable.quality_holder);
    } else if (mode == 1) {
      leftIcon.setImageResource(R.drawable.quality_holder);
      rightIcon.setImageDrawable(tintedIcon == null ? getContext().getResources().getDrawable(R.drawable.quality_selected) : tintedIcon);
    }
  }

  /**
   * A tint of 0 is ignored. Otherwise the confirm text takes the color and the quality_tint
   * drawable, filtered with it, becomes the selected icon. setMode is called again so the side
   * already selected shows the new icon at once.
   */
  public void setIconColor(@ColorInt int tint) {
    if (tint == 0) {
      return;
    }

    confirmBtn.setTextColor(tint);
    Drawable iconDrawable = getContext().getResources().getDrawable(R.drawable.quality_tint);
    iconDrawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
    tintedIcon = iconDrawable;
    setMode(mode);
  }

  ActionCallback callback;
  public interface ActionCallback {
    void onAction(int mode);
    void onCancel();
  }

  public void setCallback(ActionCallback callback) {
    this.callback = callback;
  }

  public void setTitle(String title) {
    titleTv.setText(title);
  }

  /**
   * The major button fills the right option, which confirm reports as mode 1.
   */
  public void setMajorButton(String title, String message) {
    rightTitleTv.setText(title);
    rightMessageTv.setText(message);
  }

  /**
   * The minor button fills the left option, which confirm reports as mode 0.
   */
  public void setMinorButton(String title, String message) {
    leftTitleTv.setText(title);
    leftMessageTv.setText(message);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_quality);
    titleTv = (TextView)findViewById(R.id.id_quality_title_tv);
    closeIcon = (ImageView)findViewById(R.id.id_quality_close_icon);
    confirmBtn = (TextView)findViewById(R.id.id_quality_confirm_btn);
    leftOption = (LinearLayout)findViewById(R.id.id_quality_option_left);
    leftTitleTv = (TextView)findViewById(R.id.id_quality_title_left_tv);
    leftMessageTv = (TextView)findViewById(R.id.id_quality_message_left_tv);
    leftIcon = (ImageView)findViewById(R.id.id_quality_check_left_tv);
    rightOption = (LinearLayout)findViewById(R.id.id_quality_option_right);
    rightTitleTv = (TextView)findViewById(R.id.id_quality_title_right_tv);
    rightMessageTv = (TextView)findViewById(R.id.id_quality_message_right_tv);
    rightIcon = (ImageView)findViewById(R.id.id_quality_check_right_tv);

    setMode(mode);
    closeIcon.setOnClickListener(clickListener);
    confirmBtn.setOnClickListener(clickListener);
    leftOption.setOnClickListener(clickListener);
    rightOption.setOnClickListener(clickListener);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    setOnCancelListener(new CancelListener(this));
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        // dismiss does not go through the cancel listener, so closing here calls neither onAction
        // nor onCancel.
        case R.id.id_quality_close_icon:
          dismiss();
          break;
        case R.id.id_quality_option_left:
          setMode(0);
          break;
        case R.id.id_quality_option_right:
          setMode(1);
          break;
        case R.id.id_quality_confirm_btn:
          dismiss();
          if (callback != null) {
            callback.onAction(mode);
          }
          break;
      }
    }
  };
}
