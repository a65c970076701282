/*
 * Builds an alert dialog's content from stored values. The setters record a title, a message and
 * button texts with their listeners, and installContent then uses the custom view or inflates the
 * fallback layout, finds the views, fills them and wires the clicks. Title and message setters
 * called after installContent also update the views at once. Buttons must be set before
 * installContent, since only installContent reads buttonTexts and buttonListeners.
 * AlertParams.apply must run before installContent for a custom view to be used, and key events
 * reach the scroll view only with the fallback layout.
 */
package mobi.ixtevan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mobi.ixtevan.framework.Resources;

/**
 * Lays out CustomAlertDialog: title, message and up to three buttons. A custom view (the
 * feature_custom_alert_dialog layout) is bound through its alert_dialog_* ids; without one
 * appcompat's alert layout is used. A button click calls its listener and dismisses the dialog.
 */
public class AlertController {
    private final Context context;
    private final Dialog dialog;
    private View customView;
    private CharSequence title;
    private CharSequence message;
    /** Indexed by -which - 1: positive, negative, neutral. */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    /**
     * Uses the same index as buttonTexts; a null entry still lets the button dismiss the dialog.
     */
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private TextView titleView;
    private TextView messageView;
    /**
     * Found only in the fallback layout; it stays null with a custom view, so key events are then
     * not consumed.
     */
    private NestedScrollView scrollView;

    public AlertController(Context context, Dialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) show(titleView, title);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) show(messageView, message);
    }

    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        // DialogInterface.BUTTON_POSITIVE is -1, so -(-1) - 1 gives slot 0; BUTTON_NEGATIVE -2
        // gives 1 and BUTTON_NEUTRAL -3 gives 2. Any other which is out of the array's range and
        // throws.
        buttonTexts[-which - 1] = text;
        buttonListeners[-which - 1] = listener;
    }

    public void installContent() {
        View content = customView;
        // The ids come in a fixed order: title, message, the three buttons, then a label inside
        // each button. Indexes 2 + i and 5 + i pair button i with its label.
        int[] ids = {Resources.ViewIds.alert_dialog_title, Resources.ViewIds.alert_dialog_message,
                Resources.ViewIds.alert_dialog_positive, Resources.ViewIds.alert_dialog_negative,
                Resources.ViewIds.alert_dialog_neutral, Resources.ViewIds.alert_dialog_positive_txt,
                Resources.ViewIds.alert_dialog_negative_txt, Resources.ViewIds.alert_dialog_neutral_txt};
        if (content == null) {
            content = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R.layout.abc_alert_dialog_material, null);
            // The fallback layout's custom panel and icon are hidden, since this controller never
            // fills them.
            content.findViewById(Resources.ViewIds.customPanel).setVisibility(View.GONE);
            content.findViewById(android.R.id.icon).setVisibility(View.GONE);
            scrollView = content.findViewById(Resources.ViewIds.scrollView);
            // In this layout the buttons are text views themselves, so show() sets their text
            // directly; the label slots hold 0.
            ids = new int[]{Resources.ViewIds.alertTitle, android.R.id.message,
                    android.R.id.button1, android.R.id.button2, android.R.id.button3, 0, 0, 0};
        }
        dialog.setContentView(content);
        titleView = content.findViewById(ids[0]);
        messageView = content.findViewById(ids[1]);
        // Replays values set before the views existed; a null or empty title or message hides its
        // view.
        setTitle(title);
        setMessage(message);
        for (int i = 0; i < 3; i++) {
            final int which = -i - 1;
            View button = content.findViewById(ids[2 + i]);
            // A layout that lacks one of the buttons simply skips it.
            if (button == null) continue;
            View label = button.findViewById(ids[5 + i]);
            // Unset slots hide their button. For example, with only a positive text, the negative
            // and neutral buttons are GONE.
            show(button, buttonTexts[i]);
            if (label != null) show(label, buttonTexts[i]);
            final DialogInterface.OnClickListener listener = buttonListeners[i];
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets which as -1, -2 or -3, matching the setButton argument.
                    // The dialog is dismissed afterwards whether or not a listener was set.
                    if (listener != null) listener.onClick(dialog, which);
                    dialog.dismiss();
                }
            });
        }
    }

    private static void show(View view, CharSequence text) {
        // Null and empty text both hide the view. Text is set only when the view is a TextView, so
        // a container button only changes visibility.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True only when the fallback layout's scroll view handled the key, for example by
        // scrolling a long message.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public static class AlertParams {
        public final Context context;
        public View customView;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertController controller) {
            // Only the custom view is carried over; installContent reads it, so apply has to come
            // first.
            controller.customView = customView;
        }
    }
}
