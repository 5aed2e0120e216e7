package com.pelsatec.smarthome.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.smarthome.R;

/**
 * Bottom sheet of choices with a cancel row under them. The setters return the sheet so calls
 * chain, which is why it holds a Dialog instead of being one (Dialog's setters return void).
 * Tapping a choice closes the sheet and tells its listener the choice's index.
 */
public class ActionSheetDialog {

    public enum ItemColor {
        Blue, Red
    }

    public interface ItemClickListener {
        void onClick(int which);
    }

    private static final int BLUE = 0xFF037BFF;
    private static final int RED = 0xFFE53935;

    private Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.action_sheet, null);
        itemLayout = (LinearLayout) view.findViewById(R.id.layout_sheet_items);
        view.findViewById(R.id.txt_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.ActionSheet);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addItem(String text, ItemColor color, final ItemClickListener listener) {
        final int which = itemLayout.getChildCount();
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.action_sheet_item,
                itemLayout, false);
        item.setText(text);
        item.setTextColor(color == ItemColor.Red ? RED : BLUE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        itemLayout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
