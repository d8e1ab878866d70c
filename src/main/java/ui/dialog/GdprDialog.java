/*
 * A consent dialog fragment that shows an HTML message with tappable links. The positive button
 * records permanent agreement in theme preferences and then calls the accept listener if one was
 * set. The negative button has no listener, so it only closes the dialog.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.store.fragment.SafeDialogFragment;
import app.support.TextSpans;
import app.support.ThemePreferences;

import com.teltario.themeapp.R;

public class GdprDialog extends SafeDialogFragment {
    private DialogInterface.OnClickListener acceptListener;

    /**
     * Stores the agreement before notifying, so the listener runs with it already saved; a null
     * listener is skipped.
     */
    private final void onAccept(DialogInterface dialogInterface, int which) {
        ThemePreferences.setGdprAgreedForever(getContext(), true);
        DialogInterface.OnClickListener onClickListener = this.acceptListener;
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, which);
        }
    }

    public static GdprDialog newInstance() {
        return new GdprDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.asus_gdpr_remind_dialog, null);
        TextView messageView = (TextView) view.findViewById(R.id.gdpr_message);
        // Guarded, so a layout without this view still yields a dialog, just without the message.
        if (messageView != null) {
            messageView.setText(TextSpans.fromHtml(getString(R.string.gdpr_dialog_message2)));
            // LinkMovementMethod makes the links in the converted HTML respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return createBuilder().setTitle(R.string.gdpr_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.gdpr_dialog_positive_button, (dialogInterface, which) -> onAccept(dialogInterface, which))
                .setNegativeButton(R.string.gdpr_dialog_negative_button, null)
                .create();
    }

    public GdprDialog setOnAcceptListener(DialogInterface.OnClickListener onAcceptListener) {
        this.acceptListener = onAcceptListener;
        return this;
    }
}
