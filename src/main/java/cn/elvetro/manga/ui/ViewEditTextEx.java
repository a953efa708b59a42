package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.elvetro.common.widget.ViewSearchBox;

public class ViewEditTextEx extends EditText{
    /** Receives the back key; implemented by ViewSearchBox */
    private BackKeyListener backKeyListener = null;

    public ViewEditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
     }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Without a listener, or when the search box lets the back key through, use the default handling
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyListener != null) {
            // The listener is cast to ViewSearchBox, so any other BackKeyListener implementation
            // throws ClassCastException on the first back key.
            if(((ViewSearchBox)backKeyListener).shouldPassBackKey()){
                return super.onKeyPreIme(keyCode, event);
            }
            // Consuming only the first down press (repeat 0) starts tracking, so the later up
            // event can tell a full press from a long or cancelled one.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                // on down case,we call startTracking to enable tracking
                // sequential of key down / key up event.
                getKeyDispatcherState().startTracking(event, this);
                return true;//返回true就表明已经消化了,其他地方就不要再消化了.
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // on up case,we call handleUpEvent and check whether key
                // tracking is canceled or not. if not, we fire back key event.
                getKeyDispatcherState().handleUpEvent(event);
                // A back press cancelled between down and up, or an up without a tracked down,
                // falls through to the default handling instead of firing onBackKey.
                if (event.isTracking() && !event.isCanceled()) {
                    ((ViewSearchBox)backKeyListener).onBackKey();
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Passing null restores the default back-key behaviour; a non-null listener must be a
     * ViewSearchBox.
     */
    public void setIViewEditTextEx(BackKeyListener listener) {
        backKeyListener = listener;
    }

    public interface BackKeyListener {

    }
}
