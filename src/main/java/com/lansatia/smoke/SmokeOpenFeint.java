/*
 * Gives the game an online leaderboard through a token-vending-machine client. initialize loads
 * private shared preferences and checks or renews anonymous credentials, then sets mInitialized,
 * which gates score posts and top-score fetches. Scores are posted from an AsyncTask started on
 * the UI thread, and a successful post raises the cached global and player results when it targets
 * the last fetched leaderboard. A fetch requested before initialization is stored and run on the
 * next getCurrentGlobalHighscoreFetchResult call.
 */
package com.lansatia.smoke;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.services.simpledb.util.SimpleDBUtils;
import com.amazonaws.tvmclient.AmazonSharedPreferencesWrapper;
import com.amazonaws.tvmclient.AmazonTVMClient;
import com.amazonaws.tvmclient.GetTopScoreResponse;
import com.amazonaws.tvmclient.Response;

public class SmokeOpenFeint {

	Activity mContext;


	boolean mInitialized = false; //set to true once initialize() has run

	SmokeOpenFeint(Activity context) {
		mContext = context;
	}
	
	//------------------ Token vending machine stuff -------------------
	AmazonTVMClient mTVMClient;
	SharedPreferences mSharedPreferences;
	
	
	/**
	 * Checks expiry outside the lock for speed, then again inside it so that concurrent callers
	 * register only once; returns SUCCESSFUL when credentials are still valid, else the result of
	 * the last registration or token request made.
	 */
	public Response validateCredentials() {
		Response rset = Response.SUCCESSFUL;
		// Re-register and fetch a new token when the stored credentials have expired.
	    if(AmazonSharedPreferencesWrapper.areCredentialsExpired(mSharedPreferences)){
	        synchronized(this) {
	            if(AmazonSharedPreferencesWrapper.areCredentialsExpired(mSharedPreferences)) {
	                Log.i(LOG_TAG, "Credentials were expired.");
	                AmazonTVMClient tvmClient = getTVMClient();
		            // A token is requested only after registration succeeds.
		            rset = tvmClient.anonymousRegister();
		            if (rset.requestWasSuccessful()) {
		            	rset = tvmClient.getToken();
		            	if (rset.requestWasSuccessful()) {
			            	Log.i(LOG_TAG, "Creating New Credentials.");
			            	initClients();
		            	}
		            }
	            }
	        }
	    } else {
	        synchronized(this) {
	            initClients();
	        }
	    }
	    return rset;
	}
	
	private void initClients() {
	}
	
	public void clearCredentials() {
	    synchronized(this) {
	        AmazonSharedPreferencesWrapper.wipe(mSharedPreferences);    
	    }
	}

	/**
	 * Builds a new client on each call over the shared preferences, so every client sees the same
	 * stored credentials; mSharedPreferences must already have been set by initialize.
	 */
	AmazonTVMClient getTVMClient() {
		return new AmazonTVMClient(mSharedPreferences, "leaderboards.example", false);
	}

	//------------------ Stub stuff -------------------
	private final String LOG_TAG = "SX";

	private long globalHighscoreResult = 0;
	private long playerScoreResult = 0;
	private long globalHighscoreFetchScenarioNum = 0;
	private long globalHighscoreFetchLeaderboardId = 0;
	/**
	 * A value of -1 means no fetch is waiting to run.
	 */
	long scheduledScenarioNum = -1;
	long scheduledLeaderboardId = -1;
	/**
	 * Task arguments, in order: leaderboard id, player id, player name, zero-padded score text.
	 */
	class SubmitOnlineHighscoreTask  extends AsyncTask<String, Void, Response> {
	
		
		long mScore;
		long mLeaderboardId;
		
		@Override
		protected Response doInBackground(String... tok) {

			Response rset = null;
			try {
				AmazonTVMClient tvmClient = getTVMClient();
				// Parses the padded text back, so "0000001234" gives 1234; any exception here or
				// in posting is caught and the task returns null.
				mScore  = Integer.parseInt(tok[3]);
				mLeaderboardId =  Integer.parseInt(tok[0]);
				// Posts at most three times and stops at the first successful response.
				int attempt = 3;
				do {
					rset = tvmClient.postScore(tok[0], tok[1], tok[2], tok[3]);
					attempt--;
				} while ((rset == null || ! rset.requestWasSuccessful()) && attempt > 0);
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
				rset = null;
			}
		
			return rset;
		}
		
		@Override
		protected void onPostExecute(final Response rset) {
			// Runs on the UI thread; for example, after fetching a top score of 500 on this
			// leaderboard, a posted 700 lifts both cached values to 700 without a refetch.
			if (rset != null && rset.requestWasSuccessful() && mLeaderboardId == globalHighscoreFetchLeaderboardId) {
				if (mScore > globalHighscoreResult) {
					globalHighscoreResult = mScore;
				}
				if (mScore > playerScoreResult) {
					playerScoreResult = mScore;
				}
			}
			
		}	
	}
	

	void initOnlineHighscores(final String gameid, final String gamekey, final String gamesecret, String sreg) {
		initialize(gameid, gamekey, gamesecret, sreg); 		
	}
	
	void initialize(String gameid, String gamekey, String gamesecret, final String sreg) {
		
		mSharedPreferences = mContext.getSharedPreferences("com.lansatia.sdt", Context.MODE_PRIVATE);
				
		// On failure the stored credentials are wiped and a fresh anonymous registration is made;
		// mInitialized is set whatever the outcome.
		if (! validateCredentials().requestWasSuccessful()) {
		    clearCredentials();
		    AmazonTVMClient tvmClient = getTVMClient();
            tvmClient.anonymousRegister();
		}
		mInitialized = true;		
	}	
	
	boolean isOFApproved() {
		return mInitialized; 
	}
	
	void setOFOrientation() {
	}
	
	boolean isOFLoggedIn() {
		return mInitialized; 
	}
	
	boolean isOFServerReachable(){
		return mInitialized; 
	}

	void submitOnlineHighscore(final long leaderboardId, final long score) {

		if (mInitialized) {
			// Pads to ten digits, so 42 becomes "0000000042" and text order matches numeric order.
			final String scoreText = SimpleDBUtils.encodeZeroPadding(score, 10);
			final String id = "" + leaderboardId;
			
			Runnable r = new Runnable() {

				@Override
				public void run() {
					new SubmitOnlineHighscoreTask().execute(new String[] { id, "adr:0001", "adr:Anonymous", scoreText });
				}
			};
			// The AsyncTask is created and executed on the UI thread.
			mContext.runOnUiThread(r);
		}
	}

	/**
	 * Before initialization the request is only remembered for
	 * getCurrentGlobalHighscoreFetchResult to run later.
	 */
	void scheduleGlobalHighscoreFetchForScenario(long forScenarioNum, long forId) {
		if (! mInitialized){
			scheduledScenarioNum = forScenarioNum ;
			scheduledLeaderboardId = forId;
			return;
		}
		scheduledScenarioNum = -1 ;
		scheduledLeaderboardId = -1;
		AmazonTVMClient tvmClient = getTVMClient();
		// Results read -1 until a fetch succeeds, and the zeroed leaderboard id stops earlier
		// posts from updating them.
		globalHighscoreResult = -1;
		playerScoreResult = -1;
		globalHighscoreFetchScenarioNum = 0;
		globalHighscoreFetchLeaderboardId = 0;
		String boardId = "" + forId;
		// Runs the request synchronously on the calling thread.
		GetTopScoreResponse rset = (GetTopScoreResponse) tvmClient.getTopScore(boardId, "adr:0001");
		// Accepts the response only if it names the requested leaderboard.
		if (rset != null  && rset.requestWasSuccessful() && rset.getLeaderboard() != null && rset.getLeaderboard().compareTo(boardId) == 0) {
			globalHighscoreResult = Integer.parseInt(rset.getScore());
			playerScoreResult = Integer.parseInt(rset.getPlayerScore());
			globalHighscoreFetchScenarioNum = forScenarioNum;
			globalHighscoreFetchLeaderboardId = forId;
		} else if (rset != null && ! rset.requestWasSuccessful()) {
			// clear the session, log in again and retry once
			clearCredentials();
			tvmClient.anonymousRegister();
			tvmClient.getToken();
			rset = (GetTopScoreResponse) tvmClient.getTopScore(boardId, "adr:0001");
			if (rset != null  && rset.requestWasSuccessful() && rset.getLeaderboard() != null && rset.getLeaderboard().compareTo(boardId) == 0) {
				globalHighscoreResult = Integer.parseInt(rset.getScore());
				playerScoreResult = Integer.parseInt(rset.getPlayerScore());
				globalHighscoreFetchScenarioNum = forScenarioNum;
				globalHighscoreFetchLeaderboardId = forId;
			}
						
		}
	}
	
	/**
	 * Runs any stored fetch first, so its result is returned on this call.
	 */
	long getCurrentGlobalHighscoreFetchResult() {
		if (mInitialized && scheduledScenarioNum != -1) {
			scheduleGlobalHighscoreFetchForScenario(scheduledScenarioNum, scheduledLeaderboardId);
			scheduledScenarioNum = -1;
			scheduledLeaderboardId = -1;
		}
		return globalHighscoreResult;
	}
	
	long getCurrentPlayerScoreFetchResult() {
		return playerScoreResult;
	}
	
	long getCurrentGlobalHighscoreFetchScenarioNum() {
		return globalHighscoreFetchScenarioNum;
	}

//---------- Dummy methods for display of leaderboards
	void showOnlineHighscoreDashboard(){
		
	}
	
	void hideOnlineHighscoreDashboard() {
		
	}

	void setOnlineHighscoreDashboardOrientation() {

	}
}
