/*
 * Builds preconfigured AlertDialog.Builder instances for confirm, message and text-input prompts,
 * all created through initDialog so they share one construction point. Every method returns the
 * builder unshown, so the caller must call show() or create(). Each method attaches one listener
 * to every button it adds, so that listener has to branch on its which argument to tell confirm
 * from cancel. Only the input dialogs let the caller choose whether back or outside taps dismiss
 * the dialog; the rest force a button press.
 */
package com.lannedex.mesh.ble.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lannedex.mesh.ble.R;

public class DialogHelp {
    private static AlertDialog.Builder initDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        return dialog;
    }

    /**
     * Two-button variant for a String message, where confirm and cancel both invoke the same
     * listener.
     */
    public static AlertDialog.Builder getMessageDialog(Context context, String message,
                                                       DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = initDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.confirm, listener);
        dialog.setNegativeButton(R.string.cancel, listener);
        return dialog;
    }

    /**
     * Has a single confirm button and is not cancelable, so pressing that button is the only way
     * to dismiss it.
     */
    public static AlertDialog.Builder getAffirmDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = initDialog(context);
        dialog.setMessage(messageId);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.confirm, listener);
        return dialog;
    }

    public static AlertDialog.Builder getMessageDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = initDialog(context);
        dialog.setMessage(messageId);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.confirm, listener);
        dialog.setNegativeButton(R.string.cancel, listener);
        return dialog;
    }

    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message,
                                                       DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = initDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.confirm, listener);
        dialog.setNegativeButton(R.string.cancel, listener);
        return dialog;
    }

    /**
     * Configured the same way as getAffirmDialog.
     */
    public static AlertDialog.Builder getPositiveDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = initDialog(context);
        dialog.setMessage(messageId);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.confirm, listener);
        return dialog;
    }

    /**
     * Any id of zero or below leaves that part out. For example, passing 0 as neutralButtonId
     * gives a two-button dialog, and passing all zeros gives an untitled, empty dialog with no
     * buttons.
     */
    public static AlertDialog.Builder getDialog(Context context, int titleId, int messageId, int positiveButtonId,
                                                int negativeButtonId, int neutralButtonId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = initDialog(context);
        dialog.setCancelable(false);
        if (messageId > 0) dialog.setMessage(messageId);
        if (titleId > 0) dialog.setTitle(titleId);
        if (positiveButtonId > 0) dialog.setPositiveButton(positiveButtonId, listener);
        if (negativeButtonId > 0) dialog.setNegativeButton(negativeButtonId, listener);
        if (neutralButtonId > 0) dialog.setNeutralButton(neutralButtonId, listener);
        return dialog;
    }

    /**
     * Delegates to the full overload with the standard confirm and cancel labels.
     */
    public static AlertDialog.Builder getInputDialog(Context context, int titleId, EditText text, boolean cancelable, DialogInterface.OnClickListener listener) {
        return getInputDialog(context, titleId, text, R.string.confirm, R.string.cancel, cancelable, listener);
    }

    public static AlertDialog.Builder getInputDialog(Context context, int titleId, EditText text, int positiveButtonId,
                                                     int negativeButtonId, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = initDialog(context);
        dialog.setCancelable(cancelable);
        if (titleId > 0) dialog.setTitle(titleId);
        if (positiveButtonId > 0) dialog.setPositiveButton(positiveButtonId, listener);
        if (negativeButtonId > 0) dialog.setNegativeButton(negativeButtonId, listener);
        // The EditText becomes the dialog's content view; a view can have only one parent, so pass
        // a new EditText for each dialog built.
        if (text != null) dialog.setView(text);
        return dialog;
    }

}
