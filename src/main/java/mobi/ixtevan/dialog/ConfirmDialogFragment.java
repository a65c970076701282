/*
 * Extends the alert dialog fragment with positive and negative buttons whose labels travel in the
 * argument bundle next to the base keys. The builder writes both labels after the base arguments.
 * The parent's onCreateDialog then calls configureBuilder, which adds each labelled button. A
 * click casts the host that ARG_HOST_IS_ACTIVITY selects to ConfirmCallback and passes it ARG_ID.
 */
package mobi.ixtevan.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends AlertDialogFragment {
    protected final static String ARG_POSITIVE_TEXT = ConfirmDialogFragment.class.getName() + "y";
    protected final static String ARG_NEGATIVE_TEXT = ConfirmDialogFragment.class.getName() + "n";

    /**
     * Hosts must implement this, or the casts in the notify methods throw ClassCastException.
     * Neutral clicks still arrive through the inherited onResult.
     */
    public interface ConfirmCallback extends AlertDialogFragment.Callback {
        public void onPositiveClicked(int id);

        public void onNegativeClicked(int id);
    }


    public static class ConfirmArgsBuilder extends ArgsBuilder {
        String positiveText;
        String negativeText;

        public ConfirmArgsBuilder(boolean hostIsActivity, int requestId) {
            super(hostIsActivity, requestId);
        }

        public ConfirmArgsBuilder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public ConfirmArgsBuilder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        @Override
        protected DialogFragment createFragment() {
            return new ConfirmDialogFragment();
        }

        @Override
        protected Bundle fillArguments(Bundle args) {
            // Base keys go in first, including ARG_CUSTOM set to 1. That makes resolveText return
            // the two labels below as stored strings rather than read them as resource ids.
            super.fillArguments(args);
            // A label left unset is stored as null but its key still exists, so resolveText
            // returns null and configureBuilder adds no button for it.
            args.putString(ARG_POSITIVE_TEXT, positiveText);
            args.putString(ARG_NEGATIVE_TEXT, negativeText);
            return args;
        }
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        super.configureBuilder(builder);
        // Runs inside the parent's onCreateDialog after the title, message and neutral button are
        // on the builder, and before create().
        String positiveText = resolveText(ARG_POSITIVE_TEXT);
        String negativeText = resolveText(ARG_NEGATIVE_TEXT);

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyPositiveClick();
                }
            });
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyNegativeClick();
                }
            });
        }
    }

    protected void notifyNegativeClick() {
        // Reads the same two arguments as the neutral path, so all three buttons report to the
        // same host with the same id.
        if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
            ((ConfirmCallback) getActivity()).onNegativeClicked(getArguments().getInt(ARG_ID));
        } else {
            ((ConfirmCallback) getParentFragment()).onNegativeClicked(getArguments().getInt(ARG_ID));
        }
    }

    protected void notifyPositiveClick() {
        if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
            ((ConfirmCallback) getActivity()).onPositiveClicked(getArguments().getInt(ARG_ID));
        } else {
            ((ConfirmCallback) getParentFragment()).onPositiveClicked(getArguments().getInt(ARG_ID));
        }
    }
}
