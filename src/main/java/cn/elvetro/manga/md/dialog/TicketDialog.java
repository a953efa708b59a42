package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

/**
 * Tells the user that the exhibition's tickets are in their ticket list, with one button that
 * runs the confirm listener; the listener decides when the dialog closes.
 */
public class TicketDialog extends BaseDialog {
  private View.OnClickListener confirmListener;

  public TicketDialog(Context context) {
    super(context);
  }

  public void setConfirmListener(View.OnClickListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getContext();
    int padding = ScreenUtil.dpToPx(20f, context);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(0xFFFFFFFF);
    layout.setPadding(padding, padding, padding, padding);

    TextView message = new TextView(context);
    message.setText("购票成功后，门票可在“我的门票”中查看");
    message.setTextColor(0xFF333333);
    layout.addView(message);

    TextView confirm = new TextView(context);
    confirm.setText("查看我的门票");
    confirm.setTextColor(0xFFFFFFFF);
    confirm.setBackgroundColor(0xFFFF9800);
    confirm.setGravity(Gravity.CENTER);
    confirm.setPadding(padding, padding / 2, padding, padding / 2);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.topMargin = padding;
    layout.addView(confirm, params);
    confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (confirmListener != null) {
          confirmListener.onClick(v);
        }
      }
    });

    setContentView(layout);
  }
}
