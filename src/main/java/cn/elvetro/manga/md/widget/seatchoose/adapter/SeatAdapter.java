/*
 * A base class for seat data providers: it keeps the linked view so that refresh can redraw it.
 */
package cn.elvetro.manga.md.widget.seatchoose.adapter;

import cn.elvetro.manga.md.widget.seatchoose.SeatChooseView;

public abstract class SeatAdapter implements SeatDataSource {
	private ViewCallback view;

	public void refresh() {
		if (this.view != null) {
			((SeatChooseView) this.view).invalidate();
		}
	}

	public void setView(ViewCallback view) {
		this.view = view;
	}

	public interface ViewCallback {
	}

}
