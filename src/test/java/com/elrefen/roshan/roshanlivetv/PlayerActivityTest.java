/*
 * Exercises the channel player on a Robolectric host. A click in the home grid opens
 * PlayerActivity on one channel of the first category, and the tests then press keys and click
 * list cells. They check HLS playback, retries of a stream that never plays, the EPG strip,
 * zapping with wrap-around, the category popup, the recent-channels list, volume keys, like
 * toggling, closing on back, and playing again after the lifecycle is cycled. The helpers share
 * one pattern: act, then let Host.run idle briefly so posted work settles before assertions read
 * the player's fields.
 */
package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PlayerActivityTest extends AppTest {

    /** Home, then a click on the channel at this position of the first category, News. */
    static PlayerActivity player(int position) {
        HomeActivity home = home();
        cell(HomeActivityTest.grid(home), position).performClick();
        PlayerActivity player = open(PlayerActivity.class);
        // Idles 200 ms so the newly opened player can finish its start-up work before a test
        // touches it.
        Host.run(() -> false, 200);
        return player;
    }

    static void key(PlayerActivity player, int keyCode) {
        // Keys go straight to the player view as key-up events. The 100 ms idle that follows lets
        // the zap or popup a key causes show up before the next assertion.
        player.player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.run(() -> false, 100);
    }

    static void keyOn(View view, int keyCode) {
        // Focus is moved first so that a key aimed at a list cell or popup row reaches that view,
        // not whatever held focus before.
        view.requestFocus();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.run(() -> false, 100);
    }

    static String playing(PlayerActivity player) {
        return player.name.getText().toString();
    }

    @Test
    public void playsTheChannelsHlsStreamAndHidesTheWheelOnceReady() {
        PlayerActivity player = player(0);
        assertEquals("World News", playing(player));
        // The stream path contains the login code and World News's stream id 52063, and the test
        // waits until the server has received a request for it.
        assertTrue(waitFor("/live/1234567890/Pass1234567890/52063.m3u8"));
        assertTrue(Host.run(() -> player.exoplayer.getPlaybackState() == Player.STATE_READY, 15000));
        // Once playback is ready, the loading wheel must be both hidden and detached from its
        // parent.
        assertEquals(View.GONE, player.dialog.getVisibility());
        assertNull(player.dialog.getParent());
    }

    @Test
    public void anIdleStreamIsRetriedAtMostFourTimes() {
        home();
        // The player is launched directly with stream id 99999, which never becomes ready, so the
        // retry path runs.
        PlayerActivity player = Host.launch(new Intent(app(), PlayerActivity.class).putExtra("id", "99999")
                .putExtra("code", "1234567890").putExtra("name", "Gone").putExtra("epgid", ""));
        assertTrue(Host.run(() -> player.retry_count >= 5, 60000));
        // Three more seconds after the counter reaches 5 prove that it stops there and that
        // handler hn holds no further queued run of rn.
        Host.run(() -> false, 3000);
        assertEquals(5, player.retry_count);
        assertFalse(player.hn.hasCallbacks(player.rn));
    }

    @Test
    public void epgStripShowsTheChannelsProgrammesAndHighlightsTheFocusedOne() {
        PlayerActivity player = player(0);
        // The strip fills asynchronously, and three programmes are expected for World News,
        // requested by its EPG id worldnews.tv.
        assertTrue(Host.run(() -> player.epg_list.getAdapter() != null && player.epg_list.getAdapter().getItemCount() == 3, 10000));
        assertTrue(requested("get_epgs_channel?epg_channel_id=worldnews.tv"));
        View row = cell(player.epg_list, 1);
        assertEquals("18:30", HomeActivityTest.text(row, R.id.startTime));
        assertEquals("World Report", HomeActivityTest.text(row, R.id.programName));
        assertEquals("19:00", HomeActivityTest.text(row, R.id.endTime));
        // Focus swaps a row's background between epg_style_selected and epg_style, so moving focus
        // to row 0 must restore row 1's plain style.
        row.requestFocus();
        assertEquals(R.drawable.epg_style_selected, HomeActivityTest.background(row));
        cell(player.epg_list, 0).requestFocus();
        assertEquals(R.drawable.epg_style, HomeActivityTest.background(row));
        // Zapping down from World News lands on Weather, and the strip must then empty to zero
        // items.
        keyOn(player.player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Weather", playing(player));
        assertTrue(Host.run(() -> player.epg_list.getAdapter().getItemCount() == 0, 10000));
    }

    @Test
    public void upAndDownZapWithinTheCategoryWrappingAtBothEndsAndCloseThePreviousStream() {
        // Position 3 is Weather, the last of the four News channels. UP wraps to World News at
        // position 0 and DOWN wraps back. MEDIA_PREVIOUS then steps to Business Today at position
        // 2, and MEDIA_NEXT returns to Weather.
        PlayerActivity player = player(3);
        assertEquals("Weather", playing(player));
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("World News", playing(player));
        // The newly played channel goes to the front of the static recent list, which the class
        // shares across instances.
        assertEquals("World News", PlayerActivity.recentchannels.get(0).getName());
        assertTrue(waitFor("close?code=1234567890"));
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Weather", playing(player));
        key(player, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Business Today", playing(player));
        key(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Weather", playing(player));
        // Four zaps produce four close requests, because each channel change closes the stream it
        // leaves.
        assertEquals(4, Host.server.requests().stream().filter(r -> r.startsWith("close?code=1234567890")).count());
    }

    @Test
    public void okShowsThePopupWhereACategoryShowsItsChannelsAChannelPlaysAndMenuCloses() {
        PlayerActivity player = player(0);
        assertEquals(View.INVISIBLE, player.playerpopup.getVisibility());
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.playerpopup.getVisibility());
        // Cell 2 of the category menu is the third category, and its three channels replace the
        // popup's channel list. Picking the second one, Junior, plays it and detaches the popup.
        cell(player.cat_menu, 2).performClick();
        Host.run(() -> false, 200);
        assertEquals(3, player.live_tv.getAdapter().getItemCount());
        cell(player.live_tv, 1).performClick();
        assertEquals("Junior", playing(player));
        assertNull(player.playerpopup.getParent());
        // MENU on the player reopens the popup, and MENU on a focused channel cell inside it
        // closes it again.
        key(player, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, player.playerpopup.getVisibility());
        keyOn(cell(player.live_tv, 0), KeyEvent.KEYCODE_MENU);
        assertNull(player.playerpopup.getParent());
    }

    @Test
    public void listKeyShowsRecentChannelsWhereAPickPlaysAndBackCloses() {
        PlayerActivity player = player(0);
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        key(player, 256);
        assertEquals(View.VISIBLE, player.recentpopup.getVisibility());
        // After one zap the recent list holds two channels with World News second, so picking cell
        // 1 plays it again and hides the popup.
        assertEquals(2, player.recent_channels.getAdapter().getItemCount());
        cell(player.recent_channels, 1).performClick();
        assertEquals("World News", playing(player));
        assertEquals(View.INVISIBLE, player.recentpopup.getVisibility());
        key(player, 256);
        keyOn(cell(player.recent_channels, 0), KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, player.recentpopup.getVisibility());
    }

    @Test
    public void recentListKeepsFifteenAndMovesAReplayedChannelToTheFront() {
        PlayerActivity player = player(0);
        // Twenty extra entries follow World News, making 21 in all. prepareRecentList keeps 15:
        // World News, then Old 0 to Old 13, so cell 5 is Old 4. After the pick, Old 4 sits ahead
        // of World News and the list still holds 15.
        for (int i = 0; i < 20; i++) {
            LiveChannels channel = new LiveChannels();
            channel.setName("Old " + i);
            channel.setStream_id("52064");
            channel.setStream_icon("");
            channel.setEpgId("");
            PlayerActivity.recentchannels.add(channel);
        }
        player.prepareRecentList();
        assertEquals(15, player.recent_channels.getAdapter().getItemCount());
        key(player, 256);
        cell(player.recent_channels, 5).performClick();
        assertEquals("Old 4", playing(player));
        assertEquals("Old 4", PlayerActivity.recentchannels.get(0).getName());
        assertEquals("World News", PlayerActivity.recentchannels.get(1).getName());
        assertEquals(15, PlayerActivity.recentchannels.size());
    }

    @Test
    public void rightAndLeftRaiseAndLowerTheMusicVolume() {
        PlayerActivity player = player(0);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each RIGHT press raises STREAM_MUSIC by one step and each LEFT lowers it by one, so two
        // up and one down leave it one step above where it started.
        assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void longPressInThePopupOrTheRecentGridTogglesThatChannelsLike() {
        PlayerActivity player = player(0);
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        key(player, 256);
        // Two UP presses from World News put it third in the recent list, at index 2, behind the
        // two channels played since.
        LiveChannels worldNews = PlayerActivity.recentchannels.get(2);
        assertEquals("World News", worldNews.getName());
        cell(player.recent_channels, 2).performLongClick();
        assertTrue(Host.run(() -> worldNews.getLiked() == 1, 10000));
        assertTrue(requested("add_like?user_id=7&video_id=52063&type=live"));
        // Only the pressed entry changes, so entry 2 of the category list (Business Today) stays
        // unliked.
        assertEquals(0, player.liveChannels.get(2).getLiked());
        keyOn(cell(player.recent_channels, 0), KeyEvent.KEYCODE_MENU);
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        cell(player.live_tv, 3).performLongClick();
        assertTrue(Host.run(() -> player.liveChannels.get(3).getLiked() == 1, 10000));
        assertTrue(requested("add_like?user_id=7&video_id=52066&type=live"));
        // A second long press on the same popup cell flips the like back, so add_like and then
        // delete_like are sent for video 52066.
        cell(player.live_tv, 3).performLongClick();
        assertTrue(Host.run(() -> player.liveChannels.get(3).getLiked() == 0, 10000));
        assertTrue(requested("delete_like?user_id=7&video_id=52066&type=live"));
    }

    @Test
    public void backPostsCloseAndReleasesThePlayer() {
        PlayerActivity player = player(0);
        assertTrue(Host.run(() -> player.exoplayer.getPlaybackState() == Player.STATE_READY, 15000));
        // Back must post the close request, finish the activity and release the player, which
        // leaves it in STATE_IDLE.
        player.onBackPressed();
        assertTrue(waitFor("close?code=1234567890"));
        assertTrue(player.isFinishing());
        assertEquals(Player.STATE_IDLE, player.exoplayer.getPlaybackState());
    }

    @Test
    public void leavingEitherPlayerAndComingBackPlaysAgain() {
        PlayerActivity player = player(0);
        TestPlayerActivity test = Host.launch(new Intent(app(), TestPlayerActivity.class));
        // Only the two players' controllers go through pause, stop, restart, start and resume, and
        // both players must reach STATE_READY again afterwards.
        for (ActivityController<? extends Activity> controller : Host.controllers) {
            if (controller.get() == player || controller.get() == test) controller.pause().stop().restart().start().resume();
        }
        assertTrue(Host.run(() -> player.exoplayer.getPlaybackState() == Player.STATE_READY
                && test.exoplayer.getPlaybackState() == Player.STATE_READY, 15000));
    }

    @Test
    public void testPlayerPlaysItsFixedStreamAndHidesTheWheelOnceReady() {
        TestPlayerActivity player = Host.launch(new Intent(app(), TestPlayerActivity.class));
        // This player requests a fixed path with literal USERNAME and PASSWORD segments, not the
        // login code.
        assertTrue(waitFor("/live/USERNAME/PASSWORD/52063.m3u8"));
        assertTrue(Host.run(() -> player.exoplayer.getPlaybackState() == Player.STATE_READY, 15000));
        assertEquals(View.GONE, player.dialog.getVisibility());
    }
}
