package com.amazonaws.tvmclient;

/**
 * The answer to a fetch: the board, its best score and the asking player's best, as the server
 * sent them; all null when the request failed.
 */
public class GetTopScoreResponse extends Response {

    private final String leaderboard;
    private final String score;
    private final String playerScore;

    public GetTopScoreResponse(int httpCode, String leaderboard, String score, String playerScore) {
        super(httpCode);
        this.leaderboard = leaderboard;
        this.score = score;
        this.playerScore = playerScore;
    }

    public String getLeaderboard() {
        return leaderboard;
    }

    public String getScore() {
        return score;
    }

    public String getPlayerScore() {
        return playerScore;
    }
}
