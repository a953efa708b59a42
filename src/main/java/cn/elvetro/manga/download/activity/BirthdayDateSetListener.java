/*
 * Handles the date picked in the profile editor's birthday dialog and starts an update of the
 * "birthday" field. The date is formatted as yyyy-MM-dd. A date later than now gets a toast
 * instead, and a date equal to the stored birthday is skipped.
 */
package cn.elvetro.manga.download.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ActivityUserEditor activity;
    /**
     * Set on the first onDateSet and never cleared, so each instance handles one pick only.
     */
    private boolean hasDateSet;

    BirthdayDateSetListener(ActivityUserEditor activityUserEditor) {
        this.activity = activityUserEditor;
        this.hasDateSet = false;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        if (this.hasDateSet) {
            return;
        }
        this.hasDateSet = true;
        // Date takes years since 1900 and a 0-based month, matching the picker's month, so 1995,
        // 5, 20 formats as "1995-06-20".
        String format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(year - 1900, month, dayOfMonth));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        if (System.currentTimeMillis() < calendar.getTime().getTime()) {
            Toast.makeText(this.activity, "生日不能大于当前日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.activity.userInfo.getBirthday().equals(format)) {
            return;
        }
        // A still-running earlier update is cancelled, so only the latest pick is sent.
        if (this.activity.updateUserFieldTask != null) {
            this.activity.updateUserFieldTask.cancel(true);
        }
        this.activity.updateUserFieldTask = this.activity.new UpdateUserFieldTask("birthday", format);
        this.activity.updateUserFieldTask.executeOnThreadPool(new Void[0]);
    }
}
