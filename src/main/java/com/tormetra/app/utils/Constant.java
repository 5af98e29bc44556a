package com.tormetra.app.utils;

/**
 * App-wide flags. isAuthFaceSuccess is set by the launcher's face licensing and stays false until
 * that succeeds, which keeps face tracking off.
 */
public class Constant {
    public static boolean isAuthFaceSuccess = false;
}
