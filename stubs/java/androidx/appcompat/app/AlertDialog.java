/*
 * Stand-in for androidx.appcompat.app.AlertDialog (androidx.appcompat). The framework's
 * android.app.AlertDialog; its Builder sets title, message, buttons and view on it, and shows a
 * list of items (plain, single or multiple choice) in a ListView of its own.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {
    private ListView mListView;

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public ListView getListView() {
        return mListView != null ? mListView : super.getListView();
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private Drawable mIcon;
        private int mIconId;
        private View mView;
        private CharSequence mPositiveText, mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mItemsListener;
        private int mChoiceMode = ListView.CHOICE_MODE_NONE;
        private int mCheckedItem = -1;
        private boolean[] mCheckedItems;
        private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items);
            mItemsListener = listener;
            mChoiceMode = ListView.CHOICE_MODE_NONE;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mItemsListener = listener;
            mChoiceMode = ListView.CHOICE_MODE_NONE;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, items);
            mItemsListener = listener;
            mChoiceMode = ListView.CHOICE_MODE_SINGLE;
            mCheckedItem = checkedItem;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, items);
            mMultiChoiceListener = listener;
            mChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
            mCheckedItems = checkedItems;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = mTheme != 0 ? new AlertDialog(mContext, mTheme) : new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mIcon != null) {
                dialog.setIcon(mIcon);
            } else if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            if (mAdapter != null) {
                final ListView list = new ListView(mContext);
                list.setAdapter(mAdapter);
                list.setChoiceMode(mChoiceMode);
                if (mChoiceMode == ListView.CHOICE_MODE_SINGLE && mCheckedItem >= 0) {
                    list.setItemChecked(mCheckedItem, true);
                }
                if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE && mCheckedItems != null) {
                    for (int i = 0; i < mCheckedItems.length; i++) {
                        list.setItemChecked(i, mCheckedItems[i]);
                    }
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                            if (mCheckedItems != null) {
                                mCheckedItems[position] = list.isItemChecked(position);
                            }
                            if (mMultiChoiceListener != null) {
                                mMultiChoiceListener.onClick(dialog, position, list.isItemChecked(position));
                            }
                            return;
                        }
                        if (mItemsListener != null) {
                            mItemsListener.onClick(dialog, position);
                        }
                        if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.mListView = list;
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            dialog.setCancelable(mCancelable);
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
