/*
 * Builds and shows AlertDialogs on the spot: plain alerts, yes/no confirmations, a link prompt, a
 * text input and a one-button message. Answers come back through the two callback interfaces or a
 * click listener. Each method creates a new builder and shows it at once, and nothing is kept
 * between calls. showMessage is the only instance method and is reached through the shared
 * instance.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 對話框工具
 */
public class DialogHelper {

    /** Answer of a yes/no dialog. */
    public interface ConfirmCallback {
        void onResult(boolean yes);
    }

    /** Answer of an input dialog: OK with the text, or cancel. */
    public interface InputCallback {
        void onResult(boolean isSuccess, String text);
    }

    public static DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * True only for a non-null activity that is not finishing, since a finishing activity should
     * no longer host a new dialog.
     */
    public static boolean canShowDialog(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * The OK button has a null listener, so it only closes the dialog.
     */
    public static void showAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static void showConfirm(Activity activity, String title, String msg, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton("OK", onOk).setNegativeButton("Cancel", null).show();
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot close it without the callback
     * getting true or false.
     */
    public static void showConfirm(Activity activity, String title, String msg, String yes, String no, ConfirmCallback callback) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(yes, (d, w) -> callback.onResult(true))
                .setNegativeButton(no, (d, w) -> callback.onResult(false)).show();
    }

    /** Asks before leaving the app for a link. */
    public static void showPrompt(Activity activity, boolean cancelable, ConfirmCallback callback) {
        // When cancelable is true, closing with back or an outside tap calls neither button, so
        // the callback gets no answer at all.
        new AlertDialog.Builder(activity).setMessage("確定要開啟連結嗎？").setCancelable(cancelable)
                .setPositiveButton("OK", (d, w) -> callback.onResult(true))
                .setNegativeButton("Cancel", (d, w) -> callback.onResult(false)).show();
    }

    public static void showInputDialog(Activity activity, String title, String defaultText, InputCallback callback) {
        EditText input = new EditText(activity);
        input.setText(defaultText);
        // OK reports the field's current text, which starts as defaultText. Cancel reports false
        // with null text, so callers must check isSuccess before using the text.
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton("OK", (d, w) -> callback.onResult(true, input.getText().toString()))
                .setNegativeButton("Cancel", (d, w) -> callback.onResult(false, null)).show();
    }

    public void showMessage(Activity activity, String msg, Runnable onOk) {
        // Not cancelable, so onOk runs only when OK is tapped, and it must be non-null or the tap
        // throws.
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", (d, w) -> onOk.run()).show();
    }
}
