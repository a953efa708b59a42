/*
 * Builds a preference group of radio buttons from XML arrays and persists the chosen integer. The
 * constructor reads the default, titles, summaries and values from styled attributes.
 * onAttachedToHierarchy turns each usable title/value pair into a RadioButtonPreference holding an
 * Integer, then checks the persisted or default value. Clicks, state restores and that first check
 * all go through setCheckedValue, which checks the new button, unchecks the old one and persists
 * the value; checkedValue records the current choice.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

public class RadioGroupIntPreference extends PreferenceCategory implements
		Preference.OnPreferenceClickListener {
	private CharSequence[] entryTitles;

	private CharSequence[] entrySummaries;

	private CharSequence[] entryValues;

	private int defaultValue;

	private int checkedValue;

	/**
	 * Searches the children in order for a RadioButtonPreference whose value equals the int boxed
	 * as Integer. The first match gets the requested checked state and true is returned; otherwise
	 * false.
	 */
	public boolean selectRadioButton(int value, boolean select) {
		int count = getPreferenceCount();
		RadioButtonPreference radio = null;
		for (int id = 0; id < count; ++id) {
			Preference p = getPreference(id);
			if (p != null && (p instanceof RadioButtonPreference)) {
				radio = (RadioButtonPreference) p;
				if (radio.getValue().equals(value))
					break;
				radio = null;
			}
		}
		if (radio != null) {
			radio.setChecked(select);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the new button is found and the choice changes, and also when no button
	 * matches, in which case nothing is saved. Returns false when the value is already checked or
	 * unchecking the previous button fails. A checkedValue of 0 counts as no previous choice. E.g.
	 * with 2 checked, clicking 3 checks 3, unchecks 2 and persists 3.
	 */
	public boolean setCheckedValue(int value) {
		if(selectRadioButton(value,true)) {
			//选中成功
			if (value != checkedValue) {
				boolean changed = true;
				if (checkedValue != 0) {
					changed = selectRadioButton(checkedValue,false);
				}
				if (changed) {
					checkedValue = value;
					persistInt(value);
					return true;
				}
			}
		} else {
			// 错误的值，不保存
			return true;
		}
		return false;
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		if (entryTitles == null) return;
		final int count = entryTitles.length;
		for (int i = 0; i < count; ++i) {
			// Entries lacking a title or a matching non-empty value are skipped; values must parse
			// as integers, since Integer.valueOf throws otherwise.
			if (!TextUtils.isEmpty(entryTitles[i])
				&& entryValues != null && entryValues.length > i 
				&& !TextUtils.isEmpty(entryValues[i])
				) {
				RadioButtonPreference radio = new RadioButtonPreference(getContext());
				radio.setTitle(entryTitles[i]);
				// Buttons store nothing themselves; only the group persists the chosen int.
				radio.setPersistent(false);
				radio.setValue(Integer.valueOf(entryValues[i].toString()));
				if (entrySummaries != null 
					&& entrySummaries.length > i && !TextUtils.isEmpty(entrySummaries[i])
				) {
					radio.setSummary(entrySummaries[i]);
				}
				radio.setOnPreferenceClickListener(this);
				addPreference(radio);
			}
		}
		// -1 means nothing is stored, so the XML default is applied; a stored -1 is treated the
		// same way.
		int checkedId = getPersistedInt(-1);
		if (checkedId == -1) {
			setCheckedValue(defaultValue);
		} else {
			setCheckedValue(checkedId);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference != null && (preference instanceof RadioButtonPreference)) {
			RadioButtonPreference radio = (RadioButtonPreference) preference;
			// onAttachedToHierarchy stored the value as an Integer, so the cast and unboxing hold
			// for buttons this group created.
			int value = (Integer)radio.getValue();
			setCheckedValue(value);
			return true;
		}
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		setCheckedValue(myState.savedValue);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}
		final SavedState myState = new SavedState(superState);
		myState.savedValue = checkedValue;
		return myState;
	}

	/**
	 * Carries checkedValue through instance-state save and restore as one int written after the
	 * superclass state; onSaveInstanceState uses it only when the group is not persistent.
	 */
	private static class SavedState extends BaseSavedState {

		int savedValue;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(savedValue);
		}

		public SavedState(Parcel source) {
			super(source);

			savedValue = source.readInt();
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	public RadioGroupIntPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Reads the default at index 0, titles at 1, summaries at 2 and values at 3. An absent
		// default gives 0, and absent arrays stay null, which onAttachedToHierarchy checks for.
		final TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RadioGroupIntPreference, 0, 0);
		if (a != null) {
			defaultValue = a.getInteger(0, 0);
			entryTitles = a.getTextArray(1);
			entryValues = a.getTextArray(3);
			entrySummaries = a.getTextArray(2);
			a.recycle();
		}
	}
	
	public RadioGroupIntPreference(Context context, AttributeSet attrs) {
		// Uses the platform preference-category style as the default style.
		this(context, attrs, android.R.attr.preferenceCategoryStyle);
	}

	public RadioGroupIntPreference(Context context) {
		this(context, null);
	}
	
}
