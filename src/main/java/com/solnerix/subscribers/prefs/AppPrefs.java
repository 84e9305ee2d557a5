package com.solnerix.subscribers.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the base address of the YouTube Data API that every request goes to.
 */
public class AppPrefs
{
    private static final String API_URL = "api_url";
    private final SharedPreferences mPrefs;

    public AppPrefs(Context context)
    {
        mPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public String getApiUrl()
    {
        return mPrefs.getString(API_URL, "https://www.googleapis.com/youtube/v3/");
    }

    public void setApiUrl(String apiUrl)
    {
        // apply() writes to disk later, but the in-memory value changes at once, so the next
        // getApiUrl() already returns it.
        mPrefs.edit().putString(API_URL, apiUrl).apply();
    }
}
