package com.amazonaws.tvmclient;

import static com.amazonaws.tvmclient.AmazonSharedPreferencesWrapper.EXPIRATION;
import static com.amazonaws.tvmclient.AmazonSharedPreferencesWrapper.TOKEN;
import static com.amazonaws.tvmclient.AmazonSharedPreferencesWrapper.UID;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The client of the game's leaderboard server. Each call is one GET whose answer is its HTTP
 * status and, on success, a body of lines; a server that can't be reached gives a failed Response.
 */
public class AmazonTVMClient {

    private final SharedPreferences sharedPreferences;
    private final String baseUrl;

    public AmazonTVMClient(SharedPreferences sharedPreferences, String endpoint, boolean useSSL) {
        this.sharedPreferences = sharedPreferences;
        this.baseUrl = (useSSL ? "https://" : "http://") + endpoint + "/";
    }

    /** Registers a new random device id and stores it. */
    public Response anonymousRegister() {
        String uid = UUID.randomUUID().toString();
        Response response = send(new ArrayList<String>(), "registerdevice", "uid", uid);
        if (response.requestWasSuccessful()) {
            sharedPreferences.edit().putString(UID, uid).commit();
        }
        return response;
    }

    /** Gets a token for the stored device id; the answer's lines are the token and its expiry. */
    public Response getToken() {
        List<String> body = new ArrayList<String>();
        Response response = send(body, "gettoken", "uid", sharedPreferences.getString(UID, ""));
        if (response.requestWasSuccessful()) {
            sharedPreferences.edit().putString(TOKEN, body.get(0))
                    .putLong(EXPIRATION, Long.parseLong(body.get(1))).commit();
        }
        return response;
    }

    public Response postScore(String leaderboard, String playerId, String playerName, String score) {
        return send(new ArrayList<String>(), "postscore", "token", sharedPreferences.getString(TOKEN, ""),
                "leaderboard", leaderboard, "player", playerId, "name", playerName, "score", score);
    }

    /** Always a GetTopScoreResponse; its lines are the board, its best score and the player's best. */
    public Response getTopScore(String leaderboard, String playerId) {
        List<String> body = new ArrayList<String>();
        Response response = send(body, "gettopscore", "token", sharedPreferences.getString(TOKEN, ""),
                "leaderboard", leaderboard, "player", playerId);
        if (!response.requestWasSuccessful()) {
            return new GetTopScoreResponse(response.httpCode, null, null, null);
        }
        return new GetTopScoreResponse(200, body.get(0), body.get(1), body.get(2));
    }

    private Response send(List<String> body, String path, String... namesAndValues) {
        try {
            StringBuilder url = new StringBuilder(baseUrl).append(path);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                int httpCode = connection.getResponseCode();
                if (httpCode == 200) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    for (String line; (line = reader.readLine()) != null; ) {
                        body.add(line);
                    }
                }
                return new Response(httpCode);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w("SX", path + " failed: " + e);
            return new Response(0);
        }
    }
}
