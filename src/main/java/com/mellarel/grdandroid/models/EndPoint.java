package com.mellarel.grdandroid.models;

/**
 * The web service's plain reply (e.g. to a password reset), read by Gson.
 */
public class EndPoint {
    /**
     * Gson fills these by name, so they must match the reply's keys.
     */
    private String status;
    private String message;
}
