/*
 * The data the seat view reads each frame: grid size, each seat's state, a bitmap per state and
 * row labels.
 */
package cn.elvetro.manga.md.widget.seatchoose.adapter;

import android.graphics.Bitmap;

public interface SeatDataSource {

	int getRowCount();

	int getColumnCount();

	int getSeatState(int row, int col);

	Bitmap getSeatBitmap(int status);

	String getSeatLabel(int row);

}
