package mobi.ixtevan.zainiqroaming.utils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import mobi.ixtevan.ui.FFEditText;

/**
 * Edit text for a phone number: the phone keypad.
 */
public class PhoneEditText extends FFEditText {

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
