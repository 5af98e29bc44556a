package com.tormetra.app.entity;

/**
 * One entry of the server's channel video list: icon is the grid image, poster the detail image.
 */
public class ChannelVideo {
    public String name;
    public String icon;
    public String poster;
    public String url;
    public String detail;
}
