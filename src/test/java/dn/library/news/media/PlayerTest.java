/*
 * Robolectric tests of PlayerView with its DNPlayer controls, and of DefaultPlayer, where playback
 * is read back from the VideoView and MediaPlayer shadows. setUp shows a fresh PlayerView in each
 * test. video() builds an IVideo whose own media URL differs from every quality's URL, so the URI
 * the VideoView receives shows which source was chosen. Tests drive the player by clicking its
 * controls and by calling the listeners the shadows captured.
 */
package dn.library.news.media;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import dn.library.news.R;
import dn.library.news.model.IVideo;
import dn.library.news.view.PlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: PlayerView / DNPlayer (quality choice, full screen) and DefaultPlayer. No real video plays here. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String CLIP = "http://127.0.0.1/clip";

    private AppCompatActivity activity;
    private PlayerView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        view = new PlayerView(activity);
        activity.setContentView(view);
    }

    private static IQuality quality(final String name) {
        return new IQuality() {
            public String getName() { return name; }
            // Each quality plays CLIP plus its own name, for example CLIP/720p.mp4.
            public String getMediaUrl() { return CLIP + "/" + name + ".mp4"; }
        };
    }

    private static IVideo video(final IQuality... qualities) {
        return new IVideo() {
            public String getTitle() { return "Clip"; }
            public String getSubTitle() { return ""; }
            // A new list is built on each call from the qualities passed in.
            public ArrayList<IQuality> getQualities() { return new ArrayList<IQuality>(Arrays.asList(qualities)); }
            public String getDescription() { return ""; }
            public String getMediaUrl() { return CLIP + ".mp4"; }
        };
    }

    private String playing() {
        // The URI most recently handed to the player's VideoView.
        return shadowOf((VideoView) view.findViewById(R.id.playerVideoView)).getVideoURIString();
    }

    @Test
    public void qualityPlayerStartsOn360pAndSwitchesToTheChosenQuality() {
        view.setSettingType(SettingType.QUALITY);
        view.playVideo(video(quality("720p"), quality("360p"), quality("480p")));
        // 360p is chosen although it is the second entry, so the player does not just take the
        // first quality.
        assertEquals(CLIP + "/360p.mp4", playing());
        // The quality choices exist only after the setting button is tapped.
        assertNull(view.findViewById(R.id.playerQualityGroup));

        view.findViewById(R.id.playerSetting).performClick();
        RadioGroup group = (RadioGroup) view.findViewById(R.id.playerQualityGroup);
        assertEquals(3, group.getChildCount());
        assertEquals("360p", ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
        // Child 0 is 720p, because the choices follow the list order.
        group.getChildAt(0).performClick();
        assertEquals(CLIP + "/720p.mp4", playing());
        // Choosing a quality also closes the choice group.
        assertNull(view.findViewById(R.id.playerQualityGroup));
    }

    @Test
    public void playerWithoutQualitySettingPlaysTheMediaUrlAndHasNoSettingButton() {
        view.playVideo(video(quality("360p")));
        // Without a setting type, the video's own media URL plays and the qualities are ignored.
        assertEquals(CLIP + ".mp4", playing());
        assertEquals(View.GONE, view.findViewById(R.id.playerSetting).getVisibility());
    }

    @Test
    public void fullScreenButtonTurnsToLandscapeAtScreenHeightAndBackToPortrait() {
        // Idling a second before and after playVideo lets delayed work finish, so the controls
        // report shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.playVideo(video());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DNPlayer player = view.getPlayer();
        assertTrue(player.isShowed());
        CheckBox fullScreen = (CheckBox) view.findViewById(R.id.playerFullScreen);

        fullScreen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // In landscape the player is as tall as the display.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, player.getLayoutParams().height);
        assertEquals(View.GONE, view.findViewById(R.id.playerInfo).getVisibility());

        fullScreen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        int shortSide = Math.min(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        // Back in portrait the height is 9/16 of the display's shorter side; for example, a short
        // side of 320 px gives 180.
        assertEquals(shortSide * 9 / 16, player.getLayoutParams().height);
        assertEquals(View.VISIBLE, view.findViewById(R.id.playerInfo).getVisibility());
    }

    @Test
    public void defaultPlayerStartsOnceTheSourceIsPrepared() {
        DefaultPlayer player = new DefaultPlayer(activity);
        player.play(CLIP + ".mp4");
        // DefaultPlayer is a VideoView, so its own shadow records the URI.
        assertEquals(CLIP + ".mp4", shadowOf(player).getVideoURIString());

        // A null MediaPlayer is enough here to move the view to START.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void playResumesFromTheSliderDraggedWhilePausedAndAStopRightAfterStartLeavesNoPollingThread() throws Exception {
        view.playVideo(video());
        VideoView video = (VideoView) view.findViewById(R.id.playerVideoView);
        shadowOf(video).setDuration(60000);
        // The same 60 s duration is given to the VideoView shadow and, with no preparation delay,
        // to the media info, so prepare() succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(CLIP + ".mp4");
        media.prepare();
        media.start();
        // A prepared, started MediaPlayer goes to the listener as a real prepare would deliver it.
        shadowOf(video).getOnPreparedListener().onPrepared(media);

        View play = view.findViewById(R.id.playerPlay);
        // The first tap pauses; the slider is then moved by the user to 20 s while paused.
        play.performClick();
        SeekBar slider = (SeekBar) view.findViewById(R.id.playerSlider);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 20000, true);
        play.performClick();
        // The second tap resumes, with a seek to 20000 ms pending on the media.
        assertEquals(20000, shadowOf(media).getPendingSeek());

        // Completion comes right after start. After two seconds of looper time, no thread whose
        // class is named after DNPlayer or one of its inner classes may be left.
        shadowOf(video).getOnCompletionListener().onCompletion(media);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Thread thread : Thread.getAllStackTraces().keySet())
            assertFalse(thread.getClass().getName().startsWith(DNPlayer.class.getName()));
    }
}
