package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Small shared helpers: starting activities with one extra, bundles, strings, text of inputs,
 * inflating item views and plain dialogs.
 */
public class ActivityLauncher {
    public static void startActivity(Context context, Class<?> target) {
        context.startActivity(new Intent(context, target));
    }

    public static Intent newIntent(Context context, Class<?> target, String key, int value) {
        Intent intent = new Intent(context, target);
        intent.putExtra(key, value);
        return intent;
    }

    public static Bundle bundleOf(String key1, int value1, String key2, int value2) {
        Bundle bundle = new Bundle();
        bundle.putInt(key1, value1);
        bundle.putInt(key2, value2);
        return bundle;
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static String getText(TextView view) {
        return view.getText().toString();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String concat(String first, Object second, Object third) {
        return first + second + third;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder append(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third);
    }

    /**
     * What is left of total after count gaps of size, split in parts; e.g. (10, 2, 320, 3) gives 100.
     */
    public static int divideRemaining(int size, int count, int total, int parts) {
        return (total - size * count) / parts;
    }

    public static AlertDialog showDialog(AlertDialog.Builder builder, int titleId, String message, int buttonId, DialogInterface.OnClickListener listener) {
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setPositiveButton(buttonId, listener);
        return builder.show();
    }
}
