package mobi.ixtevan.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Alert dialog fragment configured only through a keyed bundle. Neutral clicks report ARG_ID
 * through Callback, on the object from getActivity() or getParentFragment() as ARG_HOST_IS_ACTIVITY selects.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Keys carry the class name as prefix, so ListDialogFragment's "i" key does not clash with
     * ARG_ICON here.
     */
    protected final static String ARG_ID = AlertDialogFragment.class.getName() + "id";
    protected final static String ARG_CUSTOM = AlertDialogFragment.class.getName() + "p";
    protected final static String ARG_TITLE = AlertDialogFragment.class.getName() + "t";
    protected final static String ARG_NEUTRAL_TEXT = AlertDialogFragment.class.getName() + "c";
    protected final static String ARG_MESSAGE = AlertDialogFragment.class.getName() + "m";
    protected final static String ARG_ICON = AlertDialogFragment.class.getName() + "i";
    protected final static String ARG_HOST_IS_ACTIVITY = AlertDialogFragment.class.getName() + "b";

    /**
     * Supports build AlertDialogFragment's argument bundle with simplified approach.
     * You can subclass or either use this class directly to configure simple alert dialogs.
     * If you have to do some extra configuration do it {@link AlertDialogFragment#configureBuilder}.
     *
     */
    public static class ArgsBuilder {
        int requestId;
        boolean hostIsActivity;
        String title;
        String neutralText;
        String message;
        /**
         * -1 means no icon, and onCreateDialog() then skips setIcon.
         */
        int icon = -1;

        public ArgsBuilder(boolean hostIsActivity, int requestId) {
            this.hostIsActivity = hostIsActivity;
            this.requestId = requestId;
        }

        public ArgsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ArgsBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ArgsBuilder setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

          /**
         * Creates new {@link AlertDialogFragment} instance and sets arguments.
         *
         * @return new AlertDialogFragment instance.
         */
        public DialogFragment build() {
            final DialogFragment fragment = createFragment();
            Bundle bundle = new Bundle();
            fragment.setArguments(fillArguments(bundle));
            return fragment;
        }

        public DialogFragment show(FragmentManager manager) {
            return show(manager, null);
        }

           /**
         * Creates new {@link AlertDialogFragment} instance, sets arguments and
         * shows dialog immediately.
         *
         * @param manager   support v4 fragment manager
         * @param tag       tag string
         * @return the shown dialog fragment
         */
        public DialogFragment show(FragmentManager manager, String tag) {
            DialogFragment df = build();
            df.show(manager, tag);
            return df;
        }

        /**
         * Subclasses return their own fragment type here, and build() gives it the bundle from
         * fillArguments.
         */
        protected DialogFragment createFragment() {
            return new AlertDialogFragment();
        }

        /**
         * Subclasses call super first and then add their own keys to the same bundle.
         */
        protected Bundle fillArguments(Bundle args) {
            // ARG_CUSTOM is always 1 here, so resolveText reads the stored strings directly
            // instead of treating the values as resource ids.
            args.putInt(ARG_CUSTOM, 1);
            args.putInt(ARG_ID, requestId);
            // Null texts are stored as well. The key then exists with a null value, resolveText
            // returns null and that element is left out.
            args.putString(ARG_TITLE, title);
            args.putString(ARG_NEUTRAL_TEXT, neutralText);
            args.putString(ARG_MESSAGE, message);
            args.putInt(ARG_ICON, icon);
            args.putBoolean(ARG_HOST_IS_ACTIVITY, hostIsActivity);
            return args;
        }
    }

    /**
     * Returns the custom text stored under the key; otherwise the string resource
     * whose id is stored under the key. Returns null if neither is available.
     *
     * @param key argument key
     * @return matched value
     */
    protected String resolveText(String key) {
        // Any exception thrown while reading ends in the null return below.
        try {
            if (getArguments().getInt(ARG_CUSTOM) == 1 && getArguments().containsKey(key)) {
                return getArguments().getString(key);
            } else if (getArguments().getInt(key) != -1) {
                return getString(getArguments().getInt(key));
            }
        } catch (Exception e) {
            // do nothing !
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int icon = getArguments().getInt(ARG_ICON);
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        final View cv = createContentView();


        if (icon != -1) {
            b.setIcon(icon);
        }

        String title = resolveText(ARG_TITLE);
        String neutralText =  resolveText(ARG_NEUTRAL_TEXT);
        String message =  resolveText(ARG_MESSAGE);

        if (cv != null) {
            b.setView(cv);
        }

        if (title != null) {
            b.setTitle(title);
        }

        if (message != null) {
            b.setMessage(message);
        }

        if (neutralText != null) {
            b.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyNeutralClick();
                }
            });
        }

        // Runs after the defaults above, so subclasses can add buttons or replace what was set.
        configureBuilder(b);
        return b.create();
    }

    /**
     * The object chosen below must implement Callback, or the cast throws ClassCastException on
     * click. ARG_ID lets one host tell several dialogs apart.
     */
    protected void notifyNeutralClick() {
        if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
            ((Callback) getActivity()).onResult(getArguments().getInt(ARG_ID));
        } else {
            ((Callback) getParentFragment()).onResult(getArguments().getInt(ARG_ID));
        }
    }

    protected void configureBuilder(AlertDialog.Builder builder) {
    }

    protected View createContentView() {
        return null;
    }

    /**
     * Represents basic callback with arbitrary id.
     *
     */
    public interface Callback {
        default void onResult(int id) {
        }
    }
}
