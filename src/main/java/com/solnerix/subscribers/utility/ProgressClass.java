/*
 * Keeps one process-wide holder for a progress dialog. showProgress opens a "Loading..." dialog in
 * the given context, and stopProgress dismisses it.
 */
package com.solnerix.subscribers.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog for the app's requests.
 */
public class ProgressClass
{
    private static ProgressClass sProgressClass;
    private ProgressDialog mProgressDialog;

    public static ProgressClass getProgressInstance()
    {
        if (sProgressClass == null)
        {
            sProgressClass = new ProgressClass();
        }
        return sProgressClass;
    }

    public void showProgress(Context context)
    {
        mProgressDialog = ProgressDialog.show(context, null, "Loading...");
    }

    public void stopProgress()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            // Cleared so that a repeated stopProgress call does nothing.
            mProgressDialog = null;
        }
    }
}
