/*
 * Serializable callback pair, notified when a view becomes hidden or shown.
 */
package cn.elvetro.manga.md.widget;

import java.io.Serializable;

public interface ViewCallback extends Serializable {
    void onHidden();

    void onShown();
}
