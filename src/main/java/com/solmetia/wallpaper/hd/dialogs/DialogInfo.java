/*
 * Builds a dialog with no title from the dialog layout, and its No button simply dismisses it.
 * Callers set the message through getText and attach their own action to the button from
 * getButtonYes, which has no listener of its own.
 */
package com.solmetia.wallpaper.hd.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solmetia.wallpaper.hd.R;

public class DialogInfo extends Dialog{

    private Button btn_No,btn_Yes;
    private TextView txt_Message;

    public DialogInfo(Activity activity) {
        super(activity);

        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog);

        btn_No = (Button)findViewById(R.id.btn_no);
        btn_Yes = (Button)findViewById(R.id.btn_yes);
        txt_Message = (TextView)findViewById(R.id.textView1);

        btn_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public Button getButtonYes() {
        return btn_Yes;
    }


    public TextView getText() {
        return txt_Message;
    }
}
