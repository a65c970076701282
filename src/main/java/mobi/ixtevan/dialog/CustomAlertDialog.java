package mobi.ixtevan.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.Resources;
import mobi.ixtevan.framework.feature.layout.LayoutFeature;

/**
 * Dialog whose title, message and buttons are held by an AlertController. The controller builds
 * the content in onCreate and gets the first chance at key events.
 */
public class CustomAlertDialog extends AppCompatDialog implements DialogInterface {
    /**
     * This runs during field initialization, after the superclass constructor has returned, so
     * getContext() and getWindow() already belong to this dialog.
     */
    final AlertController controller = new AlertController(getContext(), this, getWindow());

    /**
     * Creates an alert dialog with the given theme.
     *
     * @param context The parent context
     */
    protected CustomAlertDialog(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
    }

    /**
     * Values below 0x01000000, 0 included, fall back to the alertDialogTheme attribute of the
     * context's current theme.
     */
    static int resolveDialogTheme(Context context, int resid) {
        // Values at or above 0x01000000 are already theme resource ids.
        if (resid >= 0x01000000) {
            return resid;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }
    /**
     * Sets the title to display in the dialog.
     *
     * @param title the new CharSequence to be used for the title
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title goes to both the superclass and the controller so the two stay in step.
        controller.setTitle(title);
    }


    public void updateMessage(CharSequence msg){
        controller.setMessage(msg);
    }

    /**
     * Sets a button of the dialog and the listener invoked when it is pressed.
     *
     * @param which    The kind of button to set
     * @param text     The text to display in the button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void addButton(int which, CharSequence text,
                                         final OnClickListener listener){
        controller.setButton(which, text, listener, null);
    }



    public static class DialogBuilder {
        private final AlertController.AlertParams params;
        private final int themeResId;
        private boolean customViewApplied = false;
        /**
         * Constructor using a context for this builder and the dialog it creates.
         */
        public DialogBuilder(Context context) {
            // Theme 0 means the alertDialogTheme attribute of the context's theme is used.
            this(context, CustomAlertDialog.resolveDialogTheme(context, 0));
        }

        /**
         * Constructor using a context and theme for this builder and
         * the dialog it creates.
         */
        public DialogBuilder(Context context, int themeResId) {
            // The context is wrapped with the resolved theme, so views built from params already
            // use it. themeResId is kept as given and resolved again in the dialog constructor.
            params = new AlertController.AlertParams(new ContextThemeWrapper(
                    context, CustomAlertDialog.resolveDialogTheme(context, themeResId)));
            this.themeResId = themeResId;
        }

        /**
         * Set a custom view to be the contents of the Dialog.
         *
         * @param view The view to use as the contents of the Dialog.
         * @return this builder, to continue the fluent pattern.
         */
        public DialogBuilder setCustomView(View view) {
            params.customView = view;
            customViewApplied = true;
            return this;
        }

        /**
         * When the custom alert dialog feature is registered and the caller set no view of its
         * own, the feature's view becomes the content before the dialog is built.
         */
        public CustomAlertDialog create() {
            if (!customViewApplied) {
                LayoutFeature feature = (LayoutFeature) Features.getFeature(Resources.ViewIds.feature_custom_alert_dialog);
                if (feature != null) {
                    setCustomView(feature.createView());
                }
            }

            // Context has already been wrapped with the correct theme.
            final CustomAlertDialog dialog = new CustomAlertDialog(params.context, themeResId);
            // Parameters reach the controller here, before onCreate, so installContent sees them.
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog is also cancelled by a touch outside it.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. The controller then lays out the content from the parameters
        // applied in create().
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the controller handles stop here. Only unhandled keys reach the default dialog
        // handling.
        if (controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same order as onKeyDown: the controller first, then the superclass.
        if (controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


}
