package cn.elvetro.manga.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one app row of the related list.
 */
class AppViewHolder {
    final ActivityRelatedRecom activity;
    ImageView logoView;
    TextView nameView;
    TextView sizeView;
    ProgressBar progressBar;
    Button downloadButton;

    AppViewHolder(ActivityRelatedRecom activity) {
        this.activity = activity;
    }
}
