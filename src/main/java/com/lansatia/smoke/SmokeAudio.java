/*
 * Plays background music from an asset playlist through one MediaPlayer and short sound effects
 * through a SoundPool. playMusic loads the playlist entry at currentSong; when it ends,
 * onCompletion moves to the next index, wraps to 0 past the end and calls playMusic again, so the
 * list repeats. Effects are loaded once with loadSound, and playSound scales each by the shared
 * sfxVolume at play time.
 */
package com.lansatia.smoke;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class SmokeAudio implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Limit on how many sound effect streams the SoundPool plays at once.
     */
    private final static int MAX_PLAYERS = 16;

    Application application;
    MediaPlayer mediaPlayer;
    ArrayList<String> playlist;
    int soundId;
    /**
     * Index into playlist for the song playMusic loads; onCompletion wraps it into 0..size-1, and
     * clearPlaylist resets it to 0.
     */
    int currentSong;
    Hashtable<Integer, String> filenameHash;
    SoundPool soundPool;
    /**
     * Multiplier read only when a sound starts, so a new value changes later sounds, not ones
     * already playing; 1.0 keeps the requested volume.
     */
    float sfxVolume;

    SmokeAudio(Application application) {
        filenameHash = new Hashtable<Integer, String>();
        soundPool = new SoundPool.Builder().setMaxStreams(MAX_PLAYERS).build();
        this.application = application;
        playlist = new ArrayList<String>();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(
            new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
        );
        mediaPlayer.setOnCompletionListener(this);
        soundId = 1;
        currentSong = 0;
        sfxVolume = 1.0f;
    }

    public void finalize() {
        soundPool.release();
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    void addToPlaylist(String filename) {
        playlist.add(filename);
    }

    void clearPlaylist() {
        playlist.clear();
        currentSong = 0;
    }

    void playMusic() {
        if (playlist.size() > 0) {
            // Returns the player to the idle state, which setDataSource needs after an earlier
            // song was loaded.
            mediaPlayer.reset();
            String filename = playlist.get(currentSong);
            try {
                AssetFileDescriptor descriptor = this.application.getAssets().openFd(filename);
                try {
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    mediaPlayer.prepare();
                } catch(IllegalStateException e) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    mediaPlayer.prepare();
                } finally {
                    descriptor.close();
                }
                mediaPlayer.start();
            } catch (IOException ioe) {
                Log.e("SX", "Could not start playing " + filename + ": " + ioe.getMessage());
            }
        }
    }

    void stopMusic() {
        mediaPlayer.stop();
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        // Example: with 3 songs, finishing index 2 gives 3, which wraps to 0 and restarts the
        // list.
        ++currentSong;
        if (currentSong >= playlist.size()) {
            currentSong = 0;
        }
        playMusic();
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    public void onPause() {
        mediaPlayer.pause();
    }

    public void onResume() {
        try {
            // If the player was never prepared, for example with an empty playlist, the
            // IllegalStateException is ignored.
            mediaPlayer.start();
        } catch(IllegalStateException e) {
        }
    }


    void setMusicVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    void setSoundVolume(float volume) {
        sfxVolume = volume;
    }

    int loadSound(String filename) {
        try {
            AssetFileDescriptor descriptor = this.application.getAssets().openFd(filename);
            // The returned pool id is what playSound takes; -1 means the asset could not be
            // opened.
            int sound_id = soundPool.load(descriptor, 0);
            descriptor.close();
            return sound_id;
        } catch (IOException e) {
            return -1;
        }

    }

    /**
     * Each call starts a new thread at priority 0, no repeat and normal rate, and returns the id
     * it was given. Example: vol 0.5 with sfxVolume 0.8 plays at 0.4 on both sides.
     */
    int playSound(final int sound_id, final float vol, boolean loop) {
        Thread genericThread = new Thread() {
            public void run() {
                float volume = vol * sfxVolume;
                soundPool.play(sound_id, volume, volume, 0, 0, 1);
            }
        };
        genericThread.start();
        return sound_id;
    }

    void stopChannel(int soundAudioProcId) { }

    void stopAllChannels() { }

    void setChannelVolume(int soundAudioProcId, float volume) { }

    float getChannelVolume(int soundAudioProcId) { return 0.0f; }

    void setChannelPitch(int soundAudioProcId, float pitch) { }

    float getChannelPitch(int soundAudioProcId) { return 0.0f; }

    void setChannelPaused(int soundAudioProcId, boolean paused) { }

    boolean isPlayingUserMusic() { return false; }
}
