/*
 * Lets the user give one manga a whole-number rating and sends a changed rating to the server on a
 * background thread. onCreate reads the last rating saved in the "mr" preferences under a key
 * built from the manga id and shows it on the bar. The bar listener snaps each change to a whole
 * number of at least one. Submit posts the old and new values through RateSubmitTask, stores the
 * new one locally, and then dismisses.
 */
package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.manga.logic.MangaApi;

import org.json.JSONException;
import org.json.JSONObject;

public class RateMangaDialog extends BaseDialog {
    private int mangaId;

    private RatingBar ratingBar;
    private TextView cancelButton;
    private TextView submitButton;

    private Thread submitThread;

    private int oldRating;
    private int newRating;

    /**
     * Rounds to the nearest whole star with 1 as the floor, so 3.5 becomes 4 and 0.4 becomes 1. It
     * then sets the bar to match, so halves are never shown.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            newRating = Math.round(rating);
            if (newRating < 1)
                newRating = 1;

            ratingBar.setRating(newRating);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131297960:
                    dismiss();
                    break;
                case 2131297963:
                    // newRating stays 0 until the user moves the bar, so submitting untouched just
                    // closes the dialog. A submit thread still alive from an earlier tap also
                    // blocks another send.
                    if (newRating > 0 && (submitThread == null || !submitThread.isAlive())) {
                        Toast.makeText(getContext(), 2131690723, Toast.LENGTH_SHORT).show();
                        // The toast appears even when the rating is unchanged, but only a changed
                        // rating is posted and stored.
                        if (oldRating != newRating) {
                            submitThread = new Thread(new RateSubmitTask(mangaId, oldRating, newRating));
                            submitThread.start();
                            // Remember the rating locally, keyed by manga id
                            if (newRating <= 5 && newRating >= 0) {
                                SharedPreferences.Editor editor = getContext().getSharedPreferences("mr", Context.MODE_PRIVATE).edit();
                                // For manga 42 the key is "mr42", the same key onCreate reads,
                                // which returns 0 when nothing is stored. commit writes
                                // synchronously before the dialog closes.
                                editor.putInt(String.format("mr%d", Integer.valueOf(mangaId)), newRating);
                                editor.commit();
                            }
                        }
                    }
                    dismiss();
                    break;
            }
        }

    };

    public RateMangaDialog(Context context, int mangaId) {
        super(context);
        this.mangaId = mangaId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131493028);

        ratingBar = (RatingBar) findViewById(2131297409);
        cancelButton = (TextView) findViewById(2131297960);
        submitButton = (TextView) findViewById(2131297963);

        oldRating = getContext().getSharedPreferences("mr", Context.MODE_PRIVATE).getInt(String.format("mr%d", Integer.valueOf(mangaId)), 0);
        ratingBar.setRating(oldRating);

        cancelButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
    }

    /**
     * Holds its own copies of the id and both ratings, so the posted values are the ones captured
     * at submit time.
     */
    private class RateSubmitTask implements Runnable {
        private int mangaId;
        private int oldRating;
        private int newRating;

        public RateSubmitTask(int mangaId, int oldRating, int newRating) {
            this.mangaId = mangaId;
            this.oldRating = oldRating;
            this.newRating = newRating;
        }

        @Override
        public void run() {
            MangaApi api = new MangaApi();
            String params = "";
            try {
                JSONObject object = new JSONObject();
                object.put("f", "func_mangarate");
                object.put("mid", mangaId);
                object.put("handle", "record");
                object.put("oldrate", oldRating);
                object.put("newrate", newRating);
                params = object.toString();
            } catch (JSONException e) {
            }
            // Runs on the submit thread, so any blocking inside postToServer stays off the main
            // thread.
            api.postToServer(params);
        }

    }
}
