/*
 * String-valued radio group. XML arrays become RadioButtonPreference children that hold their
 * value strings, and the chosen string is persisted. onAttachedToHierarchy builds the children and
 * checks the persisted string, or the default when nothing is stored. Clicks and state restores go
 * through setCheckedValue, which swaps the checked button and persists. checkedValue holds the
 * current choice and stays null until a value is first accepted.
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

public class RadioGroupPreference extends PreferenceCategory implements
		Preference.OnPreferenceClickListener {
	private CharSequence[] entryTitles;

	private CharSequence[] entrySummaries;

	private CharSequence[] entryValues;

	private String defaultValue;

	private String checkedValue;

	/**
	 * Null or empty values return false at once. Otherwise the first child whose value equals the
	 * string is checked or unchecked, and true is returned; no match gives false.
	 */
	public boolean selectRadioButton(String value, boolean select) {
		if (TextUtils.isEmpty(value)) 
			return false;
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
	 * Empty input returns false with no change. A value matching no button returns true and saves
	 * nothing; an already-checked value returns false. For a new value the previous button, when
	 * checkedValue is non-empty, is unchecked first, and only on success is checkedValue replaced
	 * and persisted. E.g. moving from "a" to "b" checks b, unchecks a and stores "b".
	 */
	public boolean setCheckedValue(String value) {
		if (TextUtils.isEmpty(value)) 
			return false;
		if(selectRadioButton(value,true)) {
			//选中成功
			if (!value.equals(checkedValue)) {
				boolean changed = true;
				if (!TextUtils.isEmpty(checkedValue)) {
					changed = selectRadioButton(checkedValue,false);
				}
				if (changed) {
					checkedValue = value;
					persistString(value);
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
			if (!TextUtils.isEmpty(entryTitles[i])
				&& entryValues != null && entryValues.length > i 
				&& !TextUtils.isEmpty(entryValues[i])
				) {
				RadioButtonPreference radio = new RadioButtonPreference(getContext());
				radio.setTitle(entryTitles[i]);
				radio.setPersistent(false);
				// Stored as a String so that the equals in selectRadioButton and the cast in
				// onPreferenceClick match.
				radio.setValue(entryValues[i].toString());
				if (entrySummaries != null 
					&& entrySummaries.length > i && !TextUtils.isEmpty(entrySummaries[i])
				) {
					radio.setSummary(entrySummaries[i]);
				}
				radio.setOnPreferenceClickListener(this);
				addPreference(radio);
			}
		}
		// An empty persisted string counts as unset, so the XML default is used; with no default,
		// nothing is checked.
		String checkedId = getPersistedString("");
		if (TextUtils.isEmpty(checkedId)) {
			if (!TextUtils.isEmpty(defaultValue)) {
				setCheckedValue(defaultValue);
			}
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
			setCheckedValue((String)radio.getValue());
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
		// savedValue is null if nothing was chosen; setCheckedValue then returns false and changes
		// nothing.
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

	private static class SavedState extends BaseSavedState {

		/**
		 * Written with writeString after the superclass state and read back in the same order by
		 * the Parcel constructor.
		 */
		String savedValue;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeString(savedValue);
		}

		public SavedState(Parcel source) {
			super(source);

			savedValue = source.readString();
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

	public RadioGroupPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Indices 0 to 3 supply the default, titles, summaries and values; defaultValue stays null
		// when the attribute is absent.
		final TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RadioGroupPreference, 0, 0);
		if (a != null) {
			defaultValue = a.getString(0);
			entryTitles = a.getTextArray(1);
			entryValues = a.getTextArray(3);
			entrySummaries = a.getTextArray(2);
			a.recycle();
		}
	}
	
	public RadioGroupPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceCategoryStyle);
	}

	public RadioGroupPreference(Context context) {
		this(context, null);
	}
	
}
