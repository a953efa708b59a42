package cn.elvetro.manga.ui;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;

import app.util.BukaUtils;

/**
 * Releasing the voice button opens the device's speech input, when it has one.
 */
class VoiceButtonTouchListener implements View.OnTouchListener {
    final ActivitySearch2 activity;

    VoiceButtonTouchListener(ActivitySearch2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.hideAutoComplete();
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            if (BukaUtils.hasResolver(activity, intent)) {
                activity.startActivityForResult(intent, ActivitySearch2.REQUEST_VOICE);
            }
        }
        return true;
    }
}
