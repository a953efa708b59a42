/*
 * Reuses the detail header for web-sourced manga. After the parent's bind() runs, it hides the
 * original buttons in the button row and adds a single disabled button that only shows a label.
 * setWebDetail fills the panel through the parent's setDetail and then replaces the info line with
 * the web format.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

public class ViewDetailInfoWeb extends ViewDetailInfo {
	
	private Button webButton;

	public ViewDetailInfoWeb(Context context) {
        super(context);
	}
	
	@Override
	public void bind(DetailCallback listener) {
        super.bind(listener);

        // Every existing child of the row is hidden before the new button is appended, so the web
        // button is the only visible item in it.
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.detail_button);
        for (int i = 0; i < ll.getChildCount(); i++) {// 隐藏原有按钮
            ll.getChildAt(i).setVisibility(View.GONE);
        }
        webButton = new Button(getContext());
        webButton.setText(R.string.detail_read);
        webButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        webButton.setBackgroundResource(R.drawable.shape_web_pressed);
        // The button is disabled, so it shows text and takes no clicks.
        webButton.setEnabled(false);
        webButton.setTextColor(0xffa01e00);
        webButton.setPadding(ScreenUtil.dpToPx(10, getContext()), 0, ScreenUtil.dpToPx(10, getContext()), 0);
        webButton.setSingleLine();
        webButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(35, getContext()));
        ll.addView(webButton, layoutParams);

        View buttonsLayout = this.findViewById(R.id.detail_buttons);
        buttonsLayout.setVisibility(GONE);
    }

	public void setWebDetail(int mangaId, String title, String author, String extraInfo, String info, String desc, String cover,
							 boolean hasAuthor, int commentCount, String buttonLabel) {
        // The recommend count and score are passed as -1 and no comment label is given, so the
        // share text uses detail_action_recommend0.
        super.setDetail(title, author, info, desc, cover, hasAuthor, commentCount, -1, -1, "");

        ((TextView) this.findViewById(R.id.detail_info)).setText(String.format(getContext().getString(R.string.detail_info_web), info));

        // An empty label keeps the default detail_read text set in bind().
        if (!buttonLabel.equals(""))
            webButton.setText(buttonLabel);
    }
}
