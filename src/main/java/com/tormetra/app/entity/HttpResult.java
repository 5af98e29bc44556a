package com.tormetra.app.entity;

/**
 * Wrapper every API call answers with; Moshi fills the fields reflectively. code is read as a
 * string, so a numeric JSON code is taken too.
 */
public class HttpResult<T> {
    public boolean success;
    public String code;
    public String message;
    public T data;
}
