/*
 * A dialog with a prompt and a button that starts ZimCoinActivity. It stays open while the
 * recharge screen is shown, and the owner closes it through onRecharged.
 */
package nectarine.data.chitchat.Zimui.dialog.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nectarine.data.chitchat.Zimui.activity.ZimCoinActivity;

/**
 * The in-call recharge prompt: opens the recharge centre; closed once the balance is recharged.
 */
public class ZimChargeChattingDialog extends Dialog {

    public ZimChargeChattingDialog(final Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText("余额即将用完，充值后可继续通话");
        Button recharge = new Button(context);
        recharge.setText("去充值");
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed on tap, so it is still showing when the user returns
                // from the recharge screen.
                context.startActivity(new Intent(context, ZimCoinActivity.class));
            }
        });
        layout.addView(text);
        layout.addView(recharge);
        setContentView(layout);
    }

    /**
     * Only dismisses the dialog; it reads no balance, so the caller decides when a recharge has
     * happened.
     */
    public void onRecharged() {
        dismiss();
    }
}
