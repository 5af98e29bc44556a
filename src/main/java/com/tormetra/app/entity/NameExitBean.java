package com.tormetra.app.entity;

/**
 * Answer of the user-name check; nameExistText is the server's message for either outcome.
 */
public class NameExitBean {
    public boolean nameExist;
    public String nameExistText;
}
