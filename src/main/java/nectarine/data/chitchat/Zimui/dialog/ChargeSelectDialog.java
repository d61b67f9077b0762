/*
 * A Dialog that takes a ready-made view and a theme resource, and sets the view as its whole
 * content when it is constructed.
 */
package nectarine.data.chitchat.Zimui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog that shows the view it is given.
 */
public class ChargeSelectDialog extends Dialog {

    public ChargeSelectDialog(Context context, View view, int theme) {
        super(context, theme);
        setContentView(view);
    }
}
