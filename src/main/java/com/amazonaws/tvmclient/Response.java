package com.amazonaws.tvmclient;

/**
 * The outcome of one request to the leaderboard server: its HTTP status, 200 being success.
 */
public class Response {

    public static final Response SUCCESSFUL = new Response(200);

    final int httpCode;

    public Response(int httpCode) {
        this.httpCode = httpCode;
    }

    public boolean requestWasSuccessful() {
        return httpCode == 200;
    }
}
