package com.pelsatec.smarthome.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelsatec.smarthome.R;

/**
 * Yes/no question. The listener hears 0 for the positive button and 1 for cancel.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onClick(int which);
    }

    /**
     * @param title       the title, or null for the common "tips" title
     * @param messageRes  the question
     * @param positiveRes the text of the positive button
     */
    public static void showDialog(Context context, final ConfirmListener listener, String title,
            int messageRes, int positiveRes) {
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(R.string.public_tips))
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(0);
                    }
                })
                .setNegativeButton(R.string.canle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(1);
                    }
                })
                .show();
    }
}
