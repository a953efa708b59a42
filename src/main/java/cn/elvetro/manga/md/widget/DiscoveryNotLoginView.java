/*
 * Inflates the not-logged-in layout into this LinearLayout and exposes two hooks: the text of its
 * EmptyView and the click listener of its login view. Both views are looked up once in the
 * constructor, so the layout must contain those ids.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.elvetro.common.widget.EmptyView;

public class DiscoveryNotLoginView extends LinearLayout {
    private EmptyView emptyView;
    private View loginView;

    public DiscoveryNotLoginView(Context context, AttributeSet attributeSet) {
        super(context, null);
        // attachToRoot true adds the inflated content as children of this view.
        LayoutInflater.from(context).inflate(R.layout.item_discovery_not_login, this, true);
        this.emptyView = (EmptyView) findViewById(R.id.notLoginEmpty);
        this.loginView = findViewById(R.id.item_not_login_textview);
    }

    public void setEmptyText(String str) {
        this.emptyView.setEmptyText(str);
    }

    public void setLoginListener(View.OnClickListener onClickListener) {
        this.loginView.setOnClickListener(onClickListener);
    }
}
