/*
 * Starts the app by placing a BoostFragment in the window's content view.
 */
package com.solnerix.subscribers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solnerix.subscribers.boost_subview.BoostFragment;

/**
 * The launcher activity: shows {@link BoostFragment}.
 */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding another would
        // stack a second one.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BoostFragment()).commit();
        }
    }
}
