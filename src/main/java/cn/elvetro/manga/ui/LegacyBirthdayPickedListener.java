package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Date;

/**
 * Saves the date picked in the birthday dialog of older systems, against the date it started with.
 */
class LegacyBirthdayPickedListener implements DialogInterface.OnClickListener {
    final ActivityEditUserInfo activity;
    final DatePicker picker;
    final Date srcDate;
    final String birthdayString;
    final int year;
    final int month;
    final int day;

    LegacyBirthdayPickedListener(ActivityEditUserInfo activity, DatePicker picker, Date srcDate, String birthdayString, int year, int month, int day) {
        this.activity = activity;
        this.picker = picker;
        this.srcDate = srcDate;
        this.birthdayString = birthdayString;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveBirthday(srcDate, birthdayString, year, month, day,
                picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }
}
