/*
 * A CheckBoxPreference drawn with a radio-button widget layout. It carries an arbitrary value
 * object, which the radio group preferences compare to find the button to check.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;

public class RadioButtonPreference extends CheckBoxPreference {

	private Object value;

	public RadioButtonPreference(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
