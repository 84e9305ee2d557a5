/*
 * Holds one video as the list shows it: thumbnail URL, title and description, plus its id. Fields
 * start as null and are filled one at a time through setters.
 */
package com.solnerix.subscribers.view_controller.youtube_channel;

/**
 * One search result as the list shows it.
 */
public class VideoDetails
{
    /**
     * The thumbnail address, passed unchanged to NetworkImageView.
     */
    private String URL;
    private String videoName;
    private String videoDesc;
    private String videoId;

    public String getURL()
    {
        return URL;
    }

    public void setURL(String URL)
    {
        this.URL = URL;
    }

    public String getVideoName()
    {
        return videoName;
    }

    public void setVideoName(String videoName)
    {
        this.videoName = videoName;
    }

    public String getVideoDesc()
    {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc)
    {
        this.videoDesc = videoDesc;
    }

    public void setVideoId(String videoId)
    {
        this.videoId = videoId;
    }
}
