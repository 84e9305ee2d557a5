package com.solnerix.subscribers.boost_subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solnerix.subscribers.MainActivity;
import com.solnerix.subscribers.R;
import com.solnerix.subscribers.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoostFragmentTest
{
    private MainActivity mActivity;
    private BoostFragment mFragment;

    @Before
    public void setUp()
    {
        new AppPrefs(RuntimeEnvironment.getApplication()).setApiUrl("http://127.0.0.1:1/youtube/v3/");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mFragment = (BoostFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void fabShowsHiddenCard()
    {
        assertEquals(View.GONE, mFragment.mKeywordCard.getVisibility());
        mFragment.mAddVideoFAB.performClick();
        assertEquals(View.VISIBLE, mFragment.mKeywordCard.getVisibility());
    }

    @Test
    public void clearIconEmptiesKeyword()
    {
        mFragment.mSearchNameET.setText("music");
        mFragment.mClearIV.performClick();
        assertEquals("", mFragment.mSearchNameET.getText().toString());
    }

    @Test
    public void findWithBlankKeywordAsksForOne()
    {
        mFragment.mSearchNameET.setText("  ");
        mFragment.rbByChannel.setChecked(true);
        mActivity.findViewById(R.id.btnSearch).performClick();
        assertEquals("Enter keyword", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeEmptiesKeywordAndHidesCard()
    {
        mFragment.mAddVideoFAB.performClick();
        mFragment.mSearchNameET.setText("music");
        mActivity.findViewById(R.id.btnClose).performClick();
        assertEquals("", mFragment.mSearchNameET.getText().toString());
        assertEquals(View.GONE, mFragment.mKeywordCard.getVisibility());
    }

    @Test
    public void bindingFillsAndClearsViewsOnce()
    {
        Unbinder unbinder = ButterKnife.bind(mFragment, mFragment.getView());
        assertEquals(R.id.btnSearch, mFragment.btnSearch.getId());
        assertNotNull(mFragment.btnClose);
        assertEquals(R.id.idGroupId, mFragment.radioGroup.getId());
        assertEquals(R.id.idByChannelName, mFragment.rbByChannel.getId());
        assertEquals(R.id.idVideo, mFragment.rbByVideos.getId());
        unbinder.unbind();
        assertNull(mFragment.btnSearch);
        assertNull(mFragment.rbByVideos);
        assertEquals("Bindings already cleared.", assertThrows(IllegalStateException.class, unbinder::unbind).getMessage());
    }
}
