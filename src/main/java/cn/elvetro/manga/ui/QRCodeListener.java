package cn.elvetro.manga.ui;

/**
 * A button under a ViewQRCode was tapped; button is the tapped button's tag.
 */
public interface QRCodeListener {
    void onButtonClick(int codeType, String content, int button);
}
