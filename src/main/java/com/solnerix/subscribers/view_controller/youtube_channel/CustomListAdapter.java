/*
 * Adapts a list of VideoDetails to ListView rows. Each row is inflated from video_item once, then
 * reused and filled with a thumbnail loaded through Volley, a title and a description. The first
 * adapter's context lazily creates one request queue that every adapter shares, while each adapter
 * keeps its own in-memory cache of up to 50 bitmaps.
 */
package com.solnerix.subscribers.view_controller.youtube_channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.solnerix.subscribers.R;

import java.util.ArrayList;

/**
 * Shows each video as its thumbnail, title and description.
 */
public class CustomListAdapter extends BaseAdapter
{
    private final LayoutInflater mInflater;
    /**
     * This is the caller's own list, not a copy, and getCount, getItem and getView read it on
     * every call.
     */
    private final ArrayList<VideoDetails> mVideoDetailsArrayList;
    private final ImageLoader mImageLoader;
    // One request queue for the thumbnails of every adapter.
    private static RequestQueue sRequestQueue;

    public CustomListAdapter(Context context, ArrayList<VideoDetails> videoDetailsArrayList)
    {
        mInflater = LayoutInflater.from(context);
        mVideoDetailsArrayList = videoDetailsArrayList;
        if (sRequestQueue == null)
        {
            sRequestQueue = Volley.newRequestQueue(context);
        }
        mImageLoader = new ImageLoader(sRequestQueue, new ImageLoader.ImageCache()
        {
            // sizeOf is not overridden, so the cache counts entries rather than bytes: it holds at
            // most 50 bitmaps and drops the least recently used one first.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(50);

            @Override
            public Bitmap getBitmap(String url)
            {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap)
            {
                mCache.put(url, bitmap);
            }
        });
    }

    @Override
    public int getCount()
    {
        return mVideoDetailsArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mVideoDetailsArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is kept as it is, so every field is set again below to replace the
        // previous video's thumbnail and text.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.video_item, parent, false);
        }
        // setImageUrl checks the cache first and otherwise queues a request, so a bitmap fetched
        // once is shown again without a new request.
        VideoDetails videoDetails = mVideoDetailsArrayList.get(position);
        ((NetworkImageView) convertView.findViewById(R.id.idThumbnailIV)).setImageUrl(videoDetails.getURL(), mImageLoader);
        ((TextView) convertView.findViewById(R.id.idTitleTV)).setText(videoDetails.getVideoName());
        ((TextView) convertView.findViewById(R.id.idDescTV)).setText(videoDetails.getVideoDesc());
        return convertView;
    }
}
