/*
 * Phone-number field that adds nothing of its own to FFEditText; its one constructor passes the
 * context and layout attributes straight through.
 */
package mobi.ixtevan.zainiqroaming.utils;

import android.content.Context;
import android.util.AttributeSet;

import mobi.ixtevan.ui.FFEditText;

/**
 * Edit text for a phone number (its layout gives it the phone keypad).
 */
public class PhoneEditText extends FFEditText {

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
