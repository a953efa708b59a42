/*
 * Fills the fields of ViewLocalReaderMenu from the reader-menu layout and routes its button clicks
 * and seek-bar events to the parent's handler methods. Each constructor calls init, which
 * registers this view as the listener on a notifier of its own. When inflation finishes,
 * onFinishInflate adds view_reader_menu to this view and fires that notifier. onViewChanged then
 * looks up the child views, attaches the listeners and finally calls afterViews, in that order.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ViewLocalReaderMenu_
    extends ViewLocalReaderMenu
    implements org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is added and the fields bound at most once
     * for each instance.
     */
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ViewLocalReaderMenu_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewLocalReaderMenu_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ViewLocalReaderMenu_(Context context) {
        super(context);
        init();
    }

    /**
     * Registers this view as a view-change listener on its own notifier.
     */
    private void init() {
        // The register call is static and attaches to whichever notifier is current, so this
        // view's notifier is made current just for that call and the previous one is put back
        // right after.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // A lookup gives null when the layout has no view with that id, and the null checks below
        // then skip that listener; a view of a different class fails the cast.
        menuButtonsContainer = ((LinearLayout) hasViews.findViewById(R.id.menuButtonsContainer));
        menuBottomBarWrapper = ((LinearLayout) hasViews.findViewById(R.id.menuBottomBarWrapper));
        menuBottomBar = ((LinearLayout) hasViews.findViewById(R.id.menuBottomBar));
        menuTopBarWrapper = ((LinearLayout) hasViews.findViewById(R.id.menuTopBarWrapper));
        pageSeekBar = ((SeekBar) hasViews.findViewById(R.id.pageSeekBar));
        pageProgressText = ((TextView) hasViews.findViewById(R.id.pageProgressText));
        menuTipsButton = ((Button) hasViews.findViewById(R.id.menuTipsButton));
        menuMangaInfo = ((TextView) hasViews.findViewById(R.id.menuMangaInfo));
        menuTopBar = ((LinearLayout) hasViews.findViewById(R.id.menuTopBar));
        {
            // The info text and the tips button both go to onMenuButtonClick, which receives the
            // clicked view as its argument.
            if (menuMangaInfo!= null) {
                menuMangaInfo.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewLocalReaderMenu_.this.onMenuButtonClick(view);
                    }

                }
                );
            }
        }
        {
            if (menuTipsButton!= null) {
                menuTipsButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewLocalReaderMenu_.this.onMenuButtonClick(view);
                    }

                }
                );
            }
        }
        {
            if (pageSeekBar!= null) {
                // The progress callback passes its arguments straight through, but the start and
                // stop tracking handlers get no arguments.
                pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                    @Override
                    public void onProgressChanged(SeekBar seekBar, int newProgress, boolean userChanged) {
                        ViewLocalReaderMenu_.this.onPageSeekBarProgressChanged(seekBar, newProgress, userChanged);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        ViewLocalReaderMenu_.this.onPageSeekBarStartTracking();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        ViewLocalReaderMenu_.this.onPageSeekBarStopTracking();
                    }

                }
                );
            }
        }
        // Runs last, so every field is assigned and each listener is attached before afterViews
        // uses them.
        afterViews();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // The layout's views are attached with this view as their parent, so the findViewById
            // calls on this object below can find them.
            inflate(getContext(), R.layout.view_reader_menu, this);
            // View.findViewById is final here, so the lookups go through a small HasViews.
            viewNotifier.notifyViewChanged(new org.androidannotations.api.view.HasViews() {

                @Override
                public View findViewById(int id) {
                    return ViewLocalReaderMenu_.this.findViewById(id);
                }

            });
        }
        // The parent's onFinishInflate runs after the binding on every call, including calls that
        // skip inflation.
        super.onFinishInflate();
    }

}
