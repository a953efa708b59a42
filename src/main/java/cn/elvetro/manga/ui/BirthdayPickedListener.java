package cn.elvetro.manga.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Date;

/**
 * Saves the date picked in the birthday picker, against the date the picker started with.
 */
class BirthdayPickedListener implements DialogInterface.OnClickListener {
    final ActivityEditUserInfo activity;
    final Date srcDate;
    final String birthdayString;
    final int year;
    final int month;
    final int day;

    BirthdayPickedListener(ActivityEditUserInfo activity, Date srcDate, String birthdayString, int year, int month, int day) {
        this.activity = activity;
        this.srcDate = srcDate;
        this.birthdayString = birthdayString;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
        activity.saveBirthday(srcDate, birthdayString, year, month, day,
                picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }
}
