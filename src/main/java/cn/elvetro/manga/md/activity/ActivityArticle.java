/*
 * Shows an article: a translucent activity that, when created, only inflates the article layout.
 */
package cn.elvetro.manga.md.activity;

import android.os.Bundle;

import cn.elvetro.manga.ui.BukaTranslucentActivity;

public class ActivityArticle extends BukaTranslucentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article);
    }
}
