package com.solnerix.subscribers.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card's close button: the same button as {@link SearchCustomButton}, under its own type.
 */
public class CloseCustomButton extends SearchCustomButton
{
    /**
     * The two-argument constructor is the one layout XML inflation calls.
     */
    public CloseCustomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
