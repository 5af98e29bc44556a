package com.tormetra.app.entity;

/**
 * The logged-in user as getUser returns it.
 */
public class UserInfo {
    public String name;
    public int level;
}
