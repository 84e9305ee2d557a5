package com.solnerix.subscribers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A button made of a layout and the views in it; a click goes to its {@link OnSendClickListener}.
 */
public class SearchCustomButton extends LinearLayout implements View.OnClickListener
{
    private OnSendClickListener mOnSendClickListener;

    public SearchCustomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The whole layout is the click target, so a tap on a child that is not clickable still
        // reaches this button.
        setOnClickListener(this);
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener)
    {
        mOnSendClickListener = onSendClickListener;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks before a listener is set are dropped.
        if (mOnSendClickListener != null)
        {
            // v is this button itself, since it is its own click listener.
            mOnSendClickListener.onSendClickListener(v);
        }
    }

    public interface OnSendClickListener
    {
        void onSendClickListener(View v);
    }
}
