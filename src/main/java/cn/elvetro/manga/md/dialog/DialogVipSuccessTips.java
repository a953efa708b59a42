/*
 * Dialog telling the user that VIP is active until a given date, with an underlined link that
 * opens a help web page. setData can run before or after onCreate, because both call
 * updateAvailableDate; that method does nothing until the date view is bound and a date is set, so
 * whichever call comes last fills in the text.
 */
package cn.elvetro.manga.md.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogVipSuccessTips extends Dialog {

  @BindView(R.id.dialog_vip_tips_available_date_tv)
  TextView availableDateTv;

  @BindView(R.id.dialog_vip_tips_more_link_tv)
  TextView moreLinkTv;


  private String availableDate;
  private String moreUrl;

  public DialogVipSuccessTips(Context context) {
    super(context, R.style.MyDialogNoTitle);
  }

  /**
   * Re-formats the "yyyy-MM-dd" input with slashes, and the three-letter year pattern still prints
   * the full year. Input that fails to parse leaves the text unchanged.
   */
  private void updateAvailableDate() {
    if (availableDateTv != null && !TextUtils.isEmpty(availableDate)) {
      try {
        Date availableDateObj = new SimpleDateFormat("yyyy-MM-dd").parse(availableDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd");
        availableDateTv.setText(getContext().getString(R.string.dialog_vip_tips_available_d, sdf.format(availableDateObj)));
      } catch (ParseException e) {
      }
    }
  }

  public void setData(String availableDate, String moreUrl) {
    this.availableDate = availableDate;
    this.moreUrl = moreUrl;
    updateAvailableDate();
  }

  @OnClick(R.id.dialog_vip_tips_more_link_tv)
  void onClickMoreLink() {
    // Opens the URL that setData last stored, titled with the VIP chapter help string.
    ActivityWebView.start(getContext(), moreUrl, getContext().getString(R.string.vip_chapter_help));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.dialog_vip_success_tips);
    ButterKnife.bind(this);
    // The link takes the date view's paint flags with underline added.
    moreLinkTv.getPaint().setFlags(availableDateTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    updateAvailableDate();
  }
}
