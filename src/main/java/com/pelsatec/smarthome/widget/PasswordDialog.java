package com.pelsatec.smarthome.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsatec.smarthome.R;

/**
 * Dialog with a title, a message and one input. OK hands the input to the listener as
 * (text, true, 0, dialog) and leaves the dialog open: the caller closes it once the gateway has
 * accepted the password, or calls one of the empty-input methods. Cancel reports
 * (text, false, 1, dialog) and closes it.
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {

    public interface PasswordListener {
        void onPasswordInput(String input, boolean confirmed, int which, PasswordDialog dialog);
    }

    private PasswordListener listener;
    private EditText input;

    /**
     * A password dialog.
     *
     * @param cancelButton shows the cancel button
     * @param cancelable   lets Back and a touch outside close the dialog
     */
    public PasswordDialog(int titleRes, String content, Context context, PasswordListener listener,
            boolean cancelButton, boolean cancelable) {
        super(context);
        init(titleRes, content, listener, cancelButton, true);
        setCancelable(cancelable);
    }

    /**
     * A dialog for plain text (a gateway name), without a message.
     *
     * @param cancelButton shows the cancel button
     */
    public PasswordDialog(int titleRes, Context context, PasswordListener listener,
            boolean cancelButton) {
        super(context);
        init(titleRes, null, listener, cancelButton, false);
    }

    private void init(int titleRes, String content, PasswordListener listener, boolean cancelButton,
            boolean password) {
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        ((TextView) findViewById(R.id.txt_password_title)).setText(titleRes);
        TextView contentText = (TextView) findViewById(R.id.txt_password_content);
        if (content == null) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(content);
        }
        input = (EditText) findViewById(R.id.txt_password_input);
        input.setInputType(password
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        Button cancel = (Button) findViewById(R.id.btn_password_cancel);
        cancel.setVisibility(cancelButton ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
        findViewById(R.id.btn_password_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString();
        if (v.getId() == R.id.btn_password_ok) {
            listener.onPasswordInput(text, true, 0, this);
        } else {
            listener.onPasswordInput(text, false, 1, this);
            dismiss();
        }
    }

    /** Empties the input and marks it as required; the caller tells the user why. */
    public void clearInput() {
        input.setText("");
        input.setError(getContext().getString(R.string.input_not_empty));
    }
}
