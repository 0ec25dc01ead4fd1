package tv.vhx.tv;

import android.support.v17.leanback.widget.PlaybackControlsRow;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXVideo;
import tv.vhx.tv.player.PlaybackOverlayActivity;
import tv.vhx.tv.player.PlaybackOverlayFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = TVTestBase.TV)
public class TVPlaybackTest extends TVTestBase {

    private static String playing(PlaybackOverlayFragment controls) {
        Object row = controls.getAdapter().size() == 0 ? null : controls.getAdapter().get(0);
        return row instanceof PlaybackControlsRow ? ((VHXVideo) ((PlaybackControlsRow) row).getItem()).name : null;
    }

    @Test
    public void playbackControlsUpNextPlayStateAndAdvance() {
        final VideoDetailsActivity details = openBehindTheLens();
        settle(() -> text(details, "Play") != null);
        text(details, "Play").performClick();
        final PlaybackOverlayActivity player = next();
        final PlaybackOverlayFragment controls = (PlaybackOverlayFragment) player.getFragmentManager().findFragmentById(R.id.playback_controls_fragment);
        settle(() -> described(player, "Pause") != null && player.getPosition() > 0);
        assertEquals("Behind the Lens", playing(controls));
        assertEquals(Arrays.asList("City Lights", "Pilot"), cards(controls.getAdapter(), 1));

        described(player, "Pause").performClick();
        final int paused = player.getPosition();
        settle(() -> described(player, "Play") != null);
        assertEquals(paused, player.getPosition());
        described(player, "Play").performClick();
        settle(() -> player.getPosition() > paused);

        described(player, "Fast Forward").performClick();
        assertTrue(player.getPosition() >= paused + 10000);
        slowly(() -> DBManager.get(PlayState.class, 107) != null);
        assertEquals(10, DBManager.get(PlayState.class, 107).timecode);
        described(player, "Rewind").performClick();
        assertTrue(player.getPosition() < 10000);

        described(player, "Skip Next").performClick();
        settle(() -> "City Lights".equals(playing(controls)) && described(player, "Skip Previous") != null);
        described(player, "Skip Previous").performClick();
        settle(() -> "Behind the Lens".equals(playing(controls)) && described(player, "Fast Forward") != null);

        for (int i = 0; i < 12; i++) {
            described(player, "Fast Forward").performClick();
        }
        settle(() -> "City Lights".equals(playing(controls)));
    }

    @Test
    public void playerResumesWhereTheVideoWasLeft() throws Exception {
        final VideoDetailsActivity details = openBehindTheLens();
        settle(() -> text(details, "Play") != null);
        text(details, "Play").performClick();
        final PlaybackOverlayActivity player = next();
        settle(() -> described(player, "Fast Forward") != null && player.getPosition() > 0);
        for (int i = 0; i < 3; i++) {
            described(player, "Fast Forward").performClick();
        }
        slowly(() -> timecodeAtServer(107) >= 30);
        player.onBackPressed();
        close();

        text(details, "Play").performClick();
        final PlaybackOverlayActivity again = next();
        settle(() -> again.getPosition() > 0);
        assertTrue(again.getPosition() >= 30000);
    }
}
