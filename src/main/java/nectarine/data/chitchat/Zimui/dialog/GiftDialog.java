/*
 * Builds one button per gift from two parallel arrays, and on each tap checks the stored coin
 * balance against that gift's price. If the balance covers the price, the dialog closes and passes
 * the name and price to the listener. Otherwise a tip line is shown and the dialog stays open. No
 * coins are deducted here.
 */
package nectarine.data.chitchat.Zimui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nectarine.data.chitchat.Zimutils.PrefUtils;

/**
 * The gifts of a video call. A gift is a purchase: it is handed on only when the stored coin
 * balance covers its price.
 */
public class GiftDialog extends Dialog {

    public interface GiftSelectListener {
        void onGiftSelected(String giftName, int price);
    }

    static final String[] NAMES = {"玫瑰", "爱心", "跑车"};
    /**
     * Index i here prices NAMES[i]. This array must be at least as long as NAMES, or building the
     * buttons throws.
     */
    static final int[] PRICES = {100, 520, 3000};

    public GiftDialog(final Context context, final GiftSelectListener listener) {
        super(context);
        setTitle("送礼物");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView tip = new TextView(context);
        for (int i = 0; i < NAMES.length; i++) {
            // Copied into finals so each click listener keeps its own gift rather than depending
            // on the loop variable.
            final String name = NAMES[i];
            final int price = PRICES[i];
            Button button = new Button(context);
            button.setText(name + " " + price + "金币");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a balance of 520 buys the second gift, since 520 is not below 520,
                    // but not the third.
                    if (PrefUtils.getInt(context, "coin", 0) < price) {
                        tip.setText("您的余额不足");
                        return;
                    }
                    // Dismissing first means the listener runs with the dialog already closed.
                    dismiss();
                    listener.onGiftSelected(name, price);
                }
            });
            layout.addView(button);
        }
        layout.addView(tip);
        setContentView(layout);
    }
}
