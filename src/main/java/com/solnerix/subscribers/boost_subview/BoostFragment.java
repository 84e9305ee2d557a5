/*
 * Lists videos from a search endpoint whose base address comes from AppPrefs, and lets the user
 * search again either by channel keyword or by free video keyword. onCreateView inflates the
 * layout, binds the views and creates one Volley queue; onViewCreated then wires the clicks and
 * loads a fixed channel's videos. Every loader parses the response's "items" array into
 * VideoDetails objects kept in one shared list, which backs a CustomListAdapter on the ListView. A
 * channel keyword search takes two chained requests: the first result's channelId feeds a second
 * search for that channel's videos. onDestroyView cancels pending requests and stops the queue.
 */
package com.solnerix.subscribers.boost_subview;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solnerix.subscribers.R;
import com.solnerix.subscribers.prefs.AppPrefs;
import com.solnerix.subscribers.utility.ProgressClass;
import com.solnerix.subscribers.view.CloseCustomButton;
import com.solnerix.subscribers.view.SearchCustomButton;
import com.solnerix.subscribers.view_controller.youtube_channel.CustomListAdapter;
import com.solnerix.subscribers.view_controller.youtube_channel.VideoDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoostFragment extends Fragment
{
    private static final String TAG = "BoostFragment";
    ListView lvVideo;
    /**
     * Query appended to prefs.getApiUrl() for the first load only; it names one fixed channelId
     * and asks for up to 25 results.
     */
    String URL = "search?part=snippet&channelId=UC16KbL_I9a_LSod_TDgeTYQ&maxResults=25&key=YOUR_API_KEY";
    View itemView;
    /**
     * Single list behind customListAdapter. The channel and video searches clear it before
     * loading, while showVideo only appends, so its entries are added to whatever the list already
     * holds.
     */
    ArrayList<VideoDetails> videoDetailsArrayList;
    AppPrefs prefs;
    FloatingActionButton mAddVideoFAB;
    CardView mKeywordCard;
    ImageView mClearIV;
    TextView mFindTV;
    TextView mExitTV;
    EditText mSearchNameET;
    String searchName;
    /**
     * Null until the first list response arrives; showVideoForChannelId reuses an existing
     * adapter, while showVideo and showVideoByRandomKeyword build a new one over the same list.
     */
    CustomListAdapter customListAdapter;
    /**
     * Created in onCreateView and stopped in onDestroyView, so each view instance gets its own
     * queue.
     */
    RequestQueue requestQueue;

    /**
     * These five fields are filled by BoostFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView and stay null before that.
     */
    @BindView(R.id.btnSearch)
    SearchCustomButton btnSearch;

    @BindView(R.id.btnClose)
    CloseCustomButton btnClose;

    @BindView(R.id.idGroupId)
    RadioGroup radioGroup;

    @BindView(R.id.idByChannelName)
    RadioButton rbByChannel;

    @BindView(R.id.idVideo)
    RadioButton rbByVideos;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public BoostFragment()
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so the view is not attached here; the fragment manager adds
        // the returned view itself.
        itemView = inflater.inflate(R.layout.fragment_boost, null);
        // Must run before handleView, which sets listeners on btnSearch and btnClose and reads the
        // radio buttons.
        ButterKnife.bind(this, itemView);
        prefs = new AppPrefs(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        mAddVideoFAB = (FloatingActionButton) itemView.findViewById(R.id.fab);
        mKeywordCard = (CardView) itemView.findViewById(R.id.idKeywordLayout);
        lvVideo = (ListView) itemView.findViewById(R.id.videoList);
        mSearchNameET = (EditText) itemView.findViewById(R.id.idSearchET);
        mClearIV = (ImageView) itemView.findViewById(R.id.idClearIV);
        mFindTV = (TextView) itemView.findViewById(R.id.idFindET);
        mExitTV = (TextView) itemView.findViewById(R.id.idExitET);
        // A fresh list for each view; the adapter over it is only created once a response arrives.
        videoDetailsArrayList = new ArrayList<>();
        return itemView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired first, then the initial load of the fixed channel starts.
        handleView();
        showVideo();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nothing is delivered to a view that is gone; onCreateView makes a new queue. The
        // progress that the cancelled listeners would have stopped is stopped here.
        ProgressClass.getProgressInstance().stopProgress();
        requestQueue.cancelAll(new RequestQueue.RequestFilter()
        {
            @Override
            public boolean apply(Request<?> request)
            {
                return true;
            }
        });
        requestQueue.stop();
    }

    /**
     * The FAB shows the keyword card, the clear icon empties the field, Close empties it and hides
     * the card again, and Search dispatches on whichever radio button is checked.
     */
    public void handleView()
    {
        mAddVideoFAB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mKeywordCard.setVisibility(View.VISIBLE);
            }
        });
        mClearIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mSearchNameET.setText("");
            }
        });
        btnSearch.setOnSendClickListener(new SearchCustomButton.OnSendClickListener()
        {
            @Override
            public void onSendClickListener(View v)
            {
                // Runs of whitespace become one space: "my  channel" is sent as "my channel".
                String myKeyword = mSearchNameET.getText().toString().trim().replaceAll("\\s+", " ");
                // Text that is empty after trimming, such as "   ", only shows a toast and sends
                // nothing. When neither radio button is checked, a non-empty keyword also sends
                // nothing.
                if (!TextUtils.isEmpty(myKeyword))
                {
                    // Channel mode costs two requests (channel lookup, then its videos); video
                    // mode costs one.
                    if (rbByChannel.isChecked())
                    {
                        showVideoForKeyword(myKeyword);
                    }
                    else if (rbByVideos.isChecked())
                    {
                        showVideoByRandomKeyword(myKeyword);
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "Enter keyword", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnClose.setOnSendClickListener(new CloseCustomButton.OnSendClickListener()
        {
            @Override
            public void onSendClickListener(View v)
            {
                mSearchNameET.setText("");
                mKeywordCard.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The progress shown here is stopped by whichever listener runs, success or error.
     */
    private void showVideo()
    {
        ProgressClass.getProgressInstance().showProgress(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, prefs.getApiUrl() + URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Stopped before parsing so it also ends when parsing fails below.
                        ProgressClass.getProgressInstance().stopProgress();
                        JSONObject obj = null;
                        try
                        {
                            obj = new JSONObject(response);
                            // A body without an "items" array throws here; the outer catch then
                            // leaves the list as it was and sets no adapter.
                            JSONArray jsonArray = obj.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // Per-item catch: an item missing id.videoId,
                                // snippet.thumbnails.medium.url, title or description is skipped
                                // and the loop goes on to the next one, so one bad entry does not
                                // drop the rest.
                                try
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    JSONObject idobj = object.getJSONObject("id");
                                    String videoId = idobj.getString("videoId");
                                    JSONObject snipet = object.getJSONObject("snippet");
                                    JSONObject thumbnails = snipet.getJSONObject("thumbnails");
                                    JSONObject medium = thumbnails.getJSONObject("medium");
                                    VideoDetails videoDetails = new VideoDetails();
                                    Log.e(TAG," New Video Id"+videoId);
                                    videoDetails.setURL(medium.getString("url"));
                                    videoDetails.setVideoName(snipet.getString("title"));
                                    videoDetails.setVideoDesc(snipet.getString("description"));
                                    videoDetails.setVideoId(videoId);
                                    videoDetailsArrayList.add(videoDetails);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // A new adapter over the same list replaces any earlier one.
                            customListAdapter = new CustomListAdapter(getActivity(), videoDetailsArrayList);
                            lvVideo.setAdapter(customListAdapter);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                ProgressClass.getProgressInstance().stopProgress();

            }
        });

        // 30,000 ms timeout, zero retries and the default backoff multiplier: one attempt, after
        // which the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }


    // Looks up the first channel matching the keyword, then lists that channel's videos.
    private void showVideoForKeyword(final String userName)
    {
        // Uri.encode turns "cat videos" into "cat%20videos", so spaces and symbols in the keyword
        // stay inside the q parameter; up to 25 results are asked for.
        String keywordURL = prefs.getApiUrl() + "search?part=snippet&q=" + Uri.encode(userName) + "&maxResults=25&key=YOUR_API_KEY";

        // On success this progress is not stopped here; the listeners of the follow-up request in
        // showVideoForChannelId stop it.
        ProgressClass.getProgressInstance().showProgress(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, keywordURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {

                        JSONObject object = null;
                        try
                        {
                            object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("items");
                            // Only the first result is used. An empty "items" array throws here,
                            // and so does a first result whose id has no channelId; both land in
                            // the catch, which stops progress without showing the retry dialog.
                            JSONObject obj = jsonArray.getJSONObject(0);
                            JSONObject jsonObject = obj.getJSONObject("id");
                            String channelId = jsonObject.getString("channelId");
                             showVideoForChannelId(channelId);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            ProgressClass.getProgressInstance().stopProgress();

                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();

                ProgressClass.getProgressInstance().stopProgress();
                // Only a network or HTTP failure of this first request opens the retry dialog,
                // whose Retry repeats the channel search.
                reTryMethod();

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Second step of the channel search, called only from showVideoForKeyword's success listener,
     * with progress still showing; it does not start progress itself.
     */
    private void showVideoForChannelId(final String chId)
    {
        // Clearing and notifying before the request empties the list on screen while the new
        // results load.
        videoDetailsArrayList.clear();
        if (customListAdapter != null)
        {
            customListAdapter.notifyDataSetChanged();
        }
        // The channel id is encoded the same way as a keyword before it goes into the query.
        String channelIdURL = prefs.getApiUrl() + "search?part=snippet&channelId="+Uri.encode(chId)+"&maxResults=25&key=YOUR_API_KEY";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, channelIdURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Ends the progress begun in showVideoForKeyword, covering both requests.
                        ProgressClass.getProgressInstance().stopProgress();
                        JSONObject obj = null;
                        try
                        {
                            obj = new JSONObject(response);
                            JSONArray jsonArray = obj.getJSONArray("items");

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    JSONObject idobj = object.getJSONObject("id");
                                    JSONObject snipet = object.getJSONObject("snippet");
                                    JSONObject thumbnails = snipet.getJSONObject("thumbnails");
                                    JSONObject medium = thumbnails.getJSONObject("medium");
                                    VideoDetails videoDetails = new VideoDetails();
                                    String videoId = idobj.getString("videoId");
                                    Log.e(TAG," New Video Id"+videoId);
                                    videoDetails.setURL(medium.getString("url"));
                                    videoDetails.setVideoName(snipet.getString("title"));
                                    videoDetails.setVideoDesc(snipet.getString("description"));
                                    videoDetails.setVideoId(videoId);
                                    videoDetailsArrayList.add(videoDetails);
                                }catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    ProgressClass.getProgressInstance().stopProgress();
                                }
                            }


                            // Reused when present because it already wraps videoDetailsArrayList;
                            // setAdapter and notifyDataSetChanged then redraw it with the new
                            // entries.
                            if (customListAdapter == null)
                            {
                                customListAdapter = new CustomListAdapter(getActivity(), videoDetailsArrayList);
                            }
                            lvVideo.setAdapter(customListAdapter);
                            customListAdapter.notifyDataSetChanged();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            ProgressClass.getProgressInstance().stopProgress();
                            // A body without "items" opens the retry dialog here, whereas a
                            // network error in this step only stops progress.
                            reTryMethod();
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                ProgressClass.getProgressInstance().stopProgress();

            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Free search restricted by type=video, up to 50 results, replacing the current list.
     */
    private void showVideoByRandomKeyword(String myKeyword)
    {
        String url = prefs.getApiUrl() + "search?part=snippet&key=YOUR_API_KEY&maxResults=50&type=video&q="+Uri.encode(myKeyword);
        // Cleared before the request, so the old results disappear while this one loads.
        videoDetailsArrayList.clear();
        if (customListAdapter != null)
        {
            customListAdapter.notifyDataSetChanged();
        }
        ProgressClass.getProgressInstance().showProgress(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        ProgressClass.getProgressInstance().stopProgress();

                        JSONObject object = null;
                        try
                        {
                            object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try
                                {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    JSONObject idobj = item.getJSONObject("id");
                                    // optString returns "" for a missing key instead of throwing,
                                    // so here only a missing id, snippet, thumbnails or medium
                                    // object skips an item; an item without a title is kept with
                                    // an empty name.
                                    String videoId = idobj.optString("videoId");
                                    JSONObject snipet = item.getJSONObject("snippet");
                                    JSONObject thumbnails = snipet.getJSONObject("thumbnails");
                                    JSONObject medium = thumbnails.getJSONObject("medium");
                                    VideoDetails videoDetails = new VideoDetails();
                                    Log.e(TAG," New Video Id"+videoId);
                                    videoDetails.setURL(medium.optString("url"));
                                    videoDetails.setVideoName(snipet.optString("title"));
                                    videoDetails.setVideoDesc(snipet.optString("description"));
                                    videoDetails.setVideoId(videoId);
                                    videoDetailsArrayList.add(videoDetails);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // A new adapter over the same list replaces the previous one.
                            customListAdapter = new CustomListAdapter(getActivity(), videoDetailsArrayList);
                            lvVideo.setAdapter(customListAdapter);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                ProgressClass.getProgressInstance().stopProgress();

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Shows a dialog that cannot be cancelled: back presses and outside taps leave it open, only
     * the two buttons close it. Retry always reruns the channel keyword search, whichever radio
     * button is checked.
     */
    public void reTryMethod()
    {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Alert").setCancelable(false)
                .setMessage("Something went wrong!\n Please Try Again!")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the ends are trimmed here, unlike the search button, which also
                        // joins runs of inner spaces into one.
                        String myKeyword = mSearchNameET.getText().toString().trim();
                        if (!TextUtils.isEmpty(myKeyword))
                        {
                            showVideoForKeyword(myKeyword);
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Enter keyword", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed after the new search has been queued, whether or
                        // not a keyword was present.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }
}
