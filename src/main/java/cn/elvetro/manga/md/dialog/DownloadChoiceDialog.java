package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

/**
 * Asks which of two download options to take: a header and two options, each with a title and a
 * description. The tapped option (0 or 1) goes to the listener and closes the dialog.
 */
public class DownloadChoiceDialog extends BaseDialog {

  public interface OnChoiceListener {
    void onChoice(int which);
  }

  private final TextView headerView;
  private final TextView[] titleViews = new TextView[2];
  private final TextView[] descViews = new TextView[2];
  private OnChoiceListener listener;

  public DownloadChoiceDialog(Context context) {
    super(context);
    int padding = ScreenUtil.dpToPx(16f, context);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(0xFFFFFFFF);
    layout.setPadding(padding, padding, padding, padding);

    headerView = new TextView(context);
    headerView.setTextColor(0xFF333333);
    layout.addView(headerView);

    for (int i = 0; i < 2; i++) {
      final int which = i;
      LinearLayout option = new LinearLayout(context);
      option.setOrientation(LinearLayout.VERTICAL);
      option.setGravity(Gravity.CENTER_VERTICAL);
      option.setPadding(0, padding, 0, 0);
      titleViews[i] = new TextView(context);
      titleViews[i].setTextColor(0xFF333333);
      descViews[i] = new TextView(context);
      descViews[i].setTextColor(0xFF999999);
      option.addView(titleViews[i]);
      option.addView(descViews[i]);
      option.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
          if (listener != null) {
            listener.onChoice(which);
          }
        }
      });
      layout.addView(option);
    }
    setContentView(layout);
  }

  public void setOnChoiceListener(OnChoiceListener listener) {
    this.listener = listener;
  }

  public void setHeader(String header) {
    headerView.setText(header);
  }

  public void setFirstOption(String title, String desc) {
    titleViews[0].setText(title);
    descViews[0].setText(desc);
  }

  public void setSecondOption(String title, String desc) {
    titleViews[1].setText(title);
    descViews[1].setText(desc);
  }
}
