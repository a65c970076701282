/*
 * Shows string items in a single-choice ListView used as the alert's custom content. The builder
 * turns every item into its toString text, so the list fits in the bundle as a serializable
 * ArrayList<String>. createContentView builds the adapter from that list and, once the list is
 * laid out, checks any preselected position. Item clicks and cancellation go to the host chosen by
 * ARG_HOST_IS_ACTIVITY, which must implement ListCallback.
 */
package mobi.ixtevan.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Shows string items as a single-choice list. A click reports the checked position to ListCallback
 * and then calls dismiss().
 */
public class ListDialogFragment<T> extends AlertDialogFragment {
    /**
     * The class-name prefix keeps these one-letter keys apart from AlertDialogFragment's, so
     * ARG_ITEMS never collides with ARG_ICON although both end in "i".
     */
    protected final static String ARG_SELECTED_POSITION = ListDialogFragment.class.getName() + "s";
    protected final static String ARG_ITEMS = ListDialogFragment.class.getName() + "i";
    ListView listView;

    public interface ListCallback extends AlertDialogFragment.Callback {
        public void onItemClicked(int position, int id);

        default void onCancelled(int id) {
        }
    }

    public static class ListArgsBuilder<T> extends AlertDialogFragment.ArgsBuilder {
        /**
         * -1 means nothing is preselected, and createContentView then posts no selection step.
         */
        int selectedPosition = -1;
        ArrayList<String> items;

        public ListArgsBuilder(boolean hostIsActivity, int requestId) {
            super(hostIsActivity, requestId);
        }

        /**
         * The list must be non-null. Only each element's toString text is kept, so T never reaches
         * the bundle and the callback learns a position, not an object.
         */
        public ListArgsBuilder<T> setItems(ArrayList<T> items) {
            this.items = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i).toString());
            }
            return this;
        }

        @Override
        protected DialogFragment createFragment() {
            return new ListDialogFragment<T>();
        }

        @Override
        protected Bundle fillArguments(Bundle args) {
            args = super.fillArguments(args);
            args.putInt(ARG_SELECTED_POSITION, selectedPosition);
            args.putSerializable(ARG_ITEMS, items);
            return args;
        }
    }

    @Override
    protected View createContentView() {
        // onCreateDialog calls this on every dialog creation; returning the kept view avoids
        // building a second adapter and listener.
        if (listView != null)
            return listView;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);

        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setCacheColorHint(Color.TRANSPARENT);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                (ArrayList<String>) getArguments().getSerializable(ARG_ITEMS));
        listView.setAdapter(adapter);
        listView.requestFocusFromTouch();

        if (getArguments().getInt(ARG_SELECTED_POSITION) != -1) {
            // Posted so that selection, check mark and scrolling run after the list has laid out
            // its rows, not while the dialog is still being built.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(getArguments().getInt(ARG_SELECTED_POSITION));
                    listView.setItemChecked(getArguments().getInt(ARG_SELECTED_POSITION), true);
                    listView.smoothScrollToPosition(getArguments().getInt(ARG_SELECTED_POSITION));
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-choice mode the tapped row is already checked here, so
                // getCheckedItemPosition equals the clicked position.
                if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
                    ((ListCallback) getActivity()).onItemClicked(listView.getCheckedItemPosition(), getArguments().getInt(ARG_ID));
                } else {
                    ((ListCallback) getParentFragment()).onItemClicked(listView.getCheckedItemPosition(), getArguments().getInt(ARG_ID));
                }
                // The host receives the choice before the dialog closes. dismiss() does not route
                // through onCancel, so a click never also reports onCancelled.
                dismiss();
            }
        });

        return listView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the user cancels, for example with back or an outside touch, and the host
        // hears onCancelled with the request id.
        super.onCancel(dialog);
        if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
            ((ListCallback) getActivity()).onCancelled(getArguments().getInt(ARG_ID));
        } else {
            ((ListCallback) getParentFragment()).onCancelled(getArguments().getInt(ARG_ID));
        }
    }
}
