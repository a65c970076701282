/*
 * A two-way answer callback for a confirmation dialog, with one method per outcome.
 */
package mobi.ixtevan.zainiqroaming.utils;

/**
 * The two outcomes of BaseHeaderActivity's data-use confirmation: onConfirm runs the action,
 * onCancel is No, back or a touch outside.
 */
public interface ActivityCallback {
    void onConfirm();

    void onCancel();
}
