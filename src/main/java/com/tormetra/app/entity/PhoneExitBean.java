package com.tormetra.app.entity;

/**
 * Answer of the mobile-number check; mobileExistText is the server's message for either outcome.
 */
public class PhoneExitBean {
    public boolean mobileExist;
    public String mobileExistText;
}
