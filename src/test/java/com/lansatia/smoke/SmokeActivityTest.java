/*
 * Drives SmokeActivity and its SmokeAudio through Robolectric shadows: launch() makes MediaPlayer
 * act as on a device with fixed-length songs, time is advanced by idling the main looper, and
 * assertions read package-private fields, hence the shared package.
 */
package com.lansatia.smoke;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lansatia.dismount.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmokeActivityTest {

    private ActivityController<SmokeActivity> controller;

    /** Launches the activity as the Android host does. */
    static ActivityController<SmokeActivity> launch() {
        // As on a device, a start in a wrong state, such as onResume's before any song, is an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // Every data source lasts 1000 ms and prepares at once, so each 1000 ms idle of the main
        // looper ends a song.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
        // setup() takes the activity through create, start and resume, so each test begins with
        // SmokeAudio and SmokeOpenFeint already built.
        return Robolectric.buildActivity(SmokeActivity.class).setup();
    }

    @Before
    public void start() {
        controller = launch();
    }

    @Test
    public void startShowsMainUnderThemeAndHandsPauseAndResumeToAudio() throws Exception {
        SmokeActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        // getThemeResource reads the theme the manifest declares for this activity; its background
        // must resolve to black and the window must be fullscreen.
        assertEquals(R.style.StairDismount,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource());
        TypedArray theme = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowBackground, android.R.attr.windowFullscreen});
        assertEquals(Color.BLACK, theme.getColor(0, 0));
        assertTrue(theme.getBoolean(1, false));
        assertEquals("Dismount", activity.getTitle().toString());
        // SmokeAudio must hold the Application, while SmokeOpenFeint holds the activity itself.
        assertSame(activity.getApplication(), activity.smokeAudio.application);
        assertSame(activity, activity.smokeOpenFeint.mContext);

        // A song is playing first, so pause and resume have a player to act on.
        activity.smokeAudio.addToPlaylist("song1.ogg");
        activity.smokeAudio.playMusic();
        controller.pause();
        assertEquals(State.PAUSED, shadowOf(activity.smokeAudio.mediaPlayer).getState());
        controller.resume();
        assertEquals(State.STARTED, shadowOf(activity.smokeAudio.mediaPlayer).getState());
    }

    @Test
    public void playlistAdvancesWrapsStartsOverAndSkipsAMissingAsset() throws Exception {
        SmokeAudio audio = controller.get().smokeAudio;
        // A song is told by its offset in the packaged assets.
        DataSource.setFileDescriptorTransform((fd, offset) -> Long.toString(offset));
        audio.addToPlaylist("song1.ogg");
        audio.addToPlaylist("song2.ogg");
        audio.playMusic();
        assertPlaying(audio, "song1.ogg");
        // Each idle ends the current song, so the player must move to song2, then wrap back to
        // song1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertPlaying(audio, "song2.ogg");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertPlaying(audio, "song1.ogg");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // song2 has started by now; after clearPlaylist, playMusic must begin again at the new
        // list's first song.
        audio.clearPlaylist();
        audio.addToPlaylist("song1.ogg");
        audio.playMusic();
        assertPlaying(audio, "song1.ogg");

        audio.clearPlaylist();
        audio.addToPlaylist("missing.ogg");
        audio.playMusic();
        // An asset that can't be opened leaves the player IDLE and a warning under tag SX; get(0)
        // requires no earlier SX log in this test.
        assertEquals(State.IDLE, shadowOf(audio.mediaPlayer).getState());
        assertTrue(ShadowLog.getLogsForTag("SX").get(0).msg.startsWith("Could not start playing missing.ogg"));
    }

    private void assertPlaying(SmokeAudio audio, String song) throws Exception {
        // The transform set in the playlist test turns this start offset into the expected data
        // source, so this helper works only after that transform.
        long offset = audio.application.getAssets().openFd(song).getStartOffset();
        assertEquals(DataSource.toDataSource(Long.toString(offset)), shadowOf(audio.mediaPlayer).getDataSource());
        assertEquals(State.STARTED, shadowOf(audio.mediaPlayer).getState());
    }

    @Test
    public void soundsLoadPlayAtScaledVolumeAndGiveTheirId() throws Exception {
        SmokeAudio audio = controller.get().smokeAudio;
        // -1 is the answer for an asset that can't be loaded.
        assertEquals(-1, audio.loadSound("missing.ogg"));
        int id = audio.loadSound("song1.ogg");
        audio.setSoundVolume(0.5f);
        assertEquals(id, audio.playSound(id, 0.8f, false));
        // playedSounds is a private field of the SoundPool shadow, hence the reflection.
        List<Playback> played = ReflectionHelpers.getField(shadowOf(audio.soundPool), "playedSounds");
        // Polls up to 100 × 20 ms, about 2 s, until the play is recorded, in case it happens off
        // the test thread.
        for (int wait = 0; played.isEmpty() && wait < 100; wait++) {
            Thread.sleep(20);
        }
        assertEquals(id, played.get(0).soundId);
        // Sound volume 0.5 times the play's 0.8 gives 0.4 on each channel.
        assertEquals(0.4f, played.get(0).leftVolume, 1e-6);
        assertEquals(0.4f, played.get(0).rightVolume, 1e-6);
    }
}
