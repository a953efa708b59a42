/*
 * Saved view state that holds only the current page index, written after the superclass state and
 * read back in the same order through CREATOR.
 */
package cn.elvetro.common.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class CirclePageIndicator$SavedState extends View.BaseSavedState {
    int currentPage;

    CirclePageIndicator$SavedState(Parcel source) {
        super(source);
        // Must be read in the same order writeToParcel writes it: superclass state first, then the
        // int.
        currentPage = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        dest.writeInt(currentPage);
    }

    /**
     * Parcelable rebuilds instances through this static CREATOR field.
     */
    public static final Parcelable.Creator<CirclePageIndicator$SavedState> CREATOR = new Parcelable.Creator() {
        @Override
        public CirclePageIndicator$SavedState createFromParcel(Parcel in) {
            return new CirclePageIndicator$SavedState(in);
        }

        @Override
        public CirclePageIndicator$SavedState[] newArray(int size) {
            return new CirclePageIndicator$SavedState[size];
        }
    };
}
