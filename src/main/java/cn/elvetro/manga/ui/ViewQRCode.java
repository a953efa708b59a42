/*
 * Shows a QR code image with a tip line, a background bar and two buttons inflated from a layout.
 * Both buttons report to this view, which hands the code type, the content and the clicked
 * button's tag to a QRCodeListener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

public class ViewQRCode extends LinearLayout implements View.OnClickListener {
    private int codeType;
    private String content;
    private ImageView qrImage;
    private TextView tipsText;
    private TextView leftButton;
    private TextView rightButton;
    private RelativeLayout barLayout;
    private QRCodeListener listener;

    public ViewQRCode(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public ViewQRCode(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates into this view, so the children found below live inside it.
        View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.viewqrcode, this);
        this.qrImage = (ImageView) viewInflate.findViewById(R.id.qrimg_qrimg);
        this.tipsText = (TextView) viewInflate.findViewById(R.id.text_tips);
        this.leftButton = (TextView) viewInflate.findViewById(R.id.button_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (TextView) viewInflate.findViewById(R.id.button_right);
        this.rightButton.setOnClickListener(this);
        this.barLayout = (RelativeLayout) viewInflate.findViewById(R.id.layout_bar);
    }

    public int getQRCodeWidthAndHeight() {
        // Side of the square code: the display width minus 60 dp. Example: a 1080 px display where
        // 60 dp is 180 px gives 900 px.
        return ScreenUtil.getDisplayWidth(getContext()) - ScreenUtil.dpToPx(60.0f, getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_left:
            case R.id.button_right:
                if (this.listener != null) {
                    // Each button's tag must be an Integer, because it is cast here and tells the
                    // listener which button was pressed. Without a listener the click is ignored.
                    this.listener.onButtonClick(this.codeType, this.content, ((Integer) view.getTag()).intValue());
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * resId is a drawable resource that becomes the bar's background.
     */
    public void setBar(int resId) {
        this.barLayout.setBackgroundResource(resId);
    }

    public void setListener(QRCodeListener qRCodeListener) {
        this.listener = qRCodeListener;
    }

    public void setQRCodeBitmap(Bitmap bitmap) {
        if (this.qrImage != null) {
            this.qrImage.setImageBitmap(bitmap);
        }
    }

    public void setTips(String tips) {
        this.tipsText.setText(tips);
    }
}
