/*
 * Checks how the network tasks handle server replies. A like request answered with status false
 * and message Logout wipes the stored user and returns to login. An empty auth reply gives a "No
 * Result found" toast. A paged channel fetch reports its channels and page counts to a listener.
 */
package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.elrefen.roshan.roshanlivetv.models.Parameter;
import com.elrefen.roshan.roshanlivetv.networks.CustomNetworkListener;
import com.elrefen.roshan.roshanlivetv.networks.NetworkTaskVideos;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NetworkTaskTest extends AppTest {

    @Test
    public void logoutReplyDeletesTheStoredUserAndOpensLogin() {
        HomeActivity home = home();
        Host.server.answer("add_like", "{\"status\":\"false\",\"message\":\"Logout\"}");
        // A long press on the first live channel sends the add_like request, and its Logout reply
        // drives the rest of this test.
        cell((RecyclerView) home.findViewById(R.id.LiveChannels), 0).performLongClick();
        open(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(0, DataBaseHandler.getInstance(app()).getAllUsers("user").size());
    }

    @Test
    public void emptyReplyIsNoResultFound() {
        Host.server.answer("auth", "");
        LoginActivity login = Host.launch(new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.secret_code)).setText("1234567890");
        assertTrue(Host.run(() -> "No Result found".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void pagedChannelFetchGivesChannelsAndPages() {
        Activity activity = Host.launch(new Intent(app(), LoginActivity.class));
        ArrayList<Parameter> parameters = new ArrayList<>(Collections.singletonList(new Parameter("type", "live")));
        NetworkTaskVideos task = new NetworkTaskVideos(activity, "GET", "get_videos2", parameters);
        final ArrayList<LiveChannels> got = new ArrayList<>();
        // The anonymous listener can only write to effectively final locals, so the page numbers
        // go into a two-slot array: slot 0 holds the next page and slot 1 holds the total.
        final int[] pages = new int[2];
        task.setListener(new CustomNetworkListener() {
            @Override
            public void onSuccess(ArrayList<LiveChannels> channels, int nextPage, int totalPages) {
                got.addAll(channels);
                pages[0] = nextPage;
                pages[1] = totalPages;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onCancel() {
            }
        });
        task.execute();
        // The test polls for up to 10 s for the listener to fill the list instead of checking
        // straight after execute. It then expects all ten channels on a single page.
        assertTrue(Host.run(() -> !got.isEmpty(), 10000));
        assertEquals(10, got.size());
        assertEquals("World News", got.get(0).getName());
        assertEquals(1, pages[1]);
    }
}
