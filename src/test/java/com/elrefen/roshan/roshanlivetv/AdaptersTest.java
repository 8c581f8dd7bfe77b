/*
 * Robolectric tests that drive the list and grid adapters by hand, using a LoginActivity opened
 * through Host as the context. They check the inflated rows: shown names, the heart drawable, the
 * like requests a heart click sends to the server, the clearing of a reused row, and the
 * background, id and right-focus target each grid cell takes from its position. Items come from
 * channel(), which sets the icon to "", so only a test that sets an icon afterwards has one.
 */
package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrefen.roshan.roshanlivetv.Adapter.FavoriteLiveAdapter;
import com.elrefen.roshan.roshanlivetv.Adapter.LiveChannelAdapter;
import com.elrefen.roshan.roshanlivetv.Adapter.LiveChannelAdapter2;
import com.elrefen.roshan.roshanlivetv.Adapter.NamesAdapter;
import com.elrefen.roshan.roshanlivetv.Utils.Favorite;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import java.util.ArrayList;

import org.junit.Test;

public class AdaptersTest extends AppTest {

    /**
     * The backgrounds in the order the adapters cycle them. Position p gets BACKGROUNDS[p % 10],
     * so position 11 gets bg2.
     */
    static final int[] BACKGROUNDS = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
            R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10};

    /**
     * Generic, so one helper fills either a LiveChannels or a Favorite and returns it with its own
     * type. Because the icon is always reset to "", a test that wants an icon must set it after
     * this call.
     */
    static <T extends LiveChannels> T channel(T channel, String name, String streamId, int liked) {
        channel.setName(name);
        channel.setStream_id(streamId);
        channel.setStream_icon("");
        channel.setLiked(liked);
        return channel;
    }

    /**
     * Each call launches a new LoginActivity through Host, which sets it up fully and records it,
     * so stop() closes it after the test.
     */
    static Activity activity() {
        return Host.launch(new Intent(app(), LoginActivity.class));
    }

    @Test
    public void favouriteRowsShowTheChannelAndTheHeartTogglesAVodLike() {
        // The expected requests carry user_id=7, which comes from this stored row.
        storeUser();
        Activity activity = activity();
        ArrayList<Favorite> favourites = new ArrayList<>();
        // Position 0 starts liked and position 1 does not, so one heart click must send
        // delete_like and the other add_like.
        favourites.add(channel(new Favorite(), "World News", "52063", 1));
        favourites.add(channel(new Favorite(), "City News", "52064", 0));
        FavoriteLiveAdapter adapter = new FavoriteLiveAdapter(activity, favourites, R.layout.listitem_main);
        View liked = adapter.getView(0, null, new ListView(activity));
        assertEquals("World News", ((TextView) liked.findViewById(R.id.name)).getText().toString());
        MaterialFavoriteButton heart = liked.findViewById(R.id.favorite);
        assertEquals(R.drawable.icon_heart2, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // waitFor polls for up to ten seconds for a request that starts with this text. The
        // favourites adapter sends type=vod, while grid long presses in HomeActivityTest send
        // type=live.
        assertTrue(waitFor("delete_like?user_id=7&video_id=52063&type=vod"));
        // This is a freshly inflated row, not a reused one, so the click acts on position 1's
        // item.
        adapter.getView(1, null, new ListView(activity)).findViewById(R.id.favorite).performClick();
        assertTrue(waitFor("add_like?user_id=7&video_id=52064&type=vod"));
    }

    @Test
    public void aReusedFavouriteRowKeepsNeitherTheHeartNorTheIconOfItsLastItem() {
        Activity activity = activity();
        ArrayList<Favorite> favourites = new ArrayList<>();
        favourites.add(channel(new Favorite(), "World News", "52063", 1));
        favourites.add(channel(new Favorite(), "Weather", "52066", 0));
        // Only position 0 has an icon, so when its row is reused for position 1, the image it
        // showed must not stay.
        favourites.get(0).setStream_icon("http://img.example/icons/news.png");
        FavoriteLiveAdapter adapter = new FavoriteLiveAdapter(activity, favourites, R.layout.listitem_main);
        View row = adapter.getView(0, null, new ListView(activity));
        // Passing row as convertView and getting the same view back shows that the row was reused
        // rather than inflated again.
        assertEquals(row, adapter.getView(1, row, new ListView(activity)));
        MaterialFavoriteButton heart = row.findViewById(R.id.favorite);
        // Position 1 is not liked, so the reused heart must switch to the star border instead of
        // keeping icon_heart2.
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Runs the main looper for a second with no stop condition, so any image load still
        // pending for position 0 would arrive before the check.
        Host.run(() -> false, 1000);
        // A null drawable means position 0's icon neither stayed on the row nor arrived later.
        assertNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void nameAdaptersShowTheNames() {
        Activity activity = activity();
        ArrayList<LiveChannels> channels = new ArrayList<>();
        channels.add(channel(new LiveChannels(), "World News", "52063", 0));
        LiveChannelAdapter2 live = new LiveChannelAdapter2(activity, channels, R.layout.listitem_name);
        assertEquals("World News", ((TextView) live.getView(0, null, new ListView(activity)).findViewById(R.id.name)).getText().toString());
        // Takes a plain String array; the count equals its length, here 2.
        NamesAdapter names = new NamesAdapter(activity, new String[]{"Monday", "Tuesday"});
        assertEquals(2, names.getCount());
        assertEquals("Tuesday", ((TextView) names.getView(1, null, new ListView(activity)).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void cellsCycleTenBackgroundsTakeIdsFromTheirPositionAndRowEndsPointRightToTheNextRow() {
        Activity activity = activity();
        ArrayList<LiveChannels> channels = new ArrayList<>();
        ArrayList<Favorite> favourites = new ArrayList<>();
        // Twelve items, so positions 10 and 11 wrap back to bg1 and bg2, and the rows end at
        // positions 3, 7 and 11.
        for (int i = 0; i < 12; i++) {
            channels.add(channel(new LiveChannels(), "Channel " + i, String.valueOf(i), 0));
            favourites.add(channel(new Favorite(), "Channel " + i, String.valueOf(i), 0));
        }
        RecyclerView grid = new RecyclerView(activity);
        // The four columns match the span of 4 given to the adapter, which the right-focus check
        // below assumes.
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        LiveChannelAdapter adapter = new LiveChannelAdapter(activity, channels, R.layout.listitem_main, 4);
        FavoriteLiveAdapter favouriteAdapter = new FavoriteLiveAdapter(activity, favourites, R.layout.listitem_main);
        for (int position = 0; position < 12; position++) {
            // Holders are created and bound one per position by hand, so no layout pass or
            // recycling is involved.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder((LiveChannelAdapter.ViewHolder) holder, position);
            View cell = holder.itemView;
            assertEquals(BACKGROUNDS[position % 10], shadowOf(cell.findViewById(R.id.img).getBackground()).getCreatedFromResId());
            // A cell's id is its position plus 100, so position 5 gets 105.
            assertEquals(position + 100, cell.getId());
            // Only the last cell of each four-wide row names a right neighbour, the next cell's
            // id: position 3 points to 104 and position 7 to 108. Every other cell keeps NO_ID.
            assertEquals(position % 4 == 3 ? position + 101 : View.NO_ID, cell.getNextFocusRightId());
            View row = favouriteAdapter.getView(position, null, new ListView(activity));
            // Favourite rows use the same position % 10 background cycle.
            assertEquals(BACKGROUNDS[position % 10], shadowOf(row.findViewById(R.id.img).getBackground()).getCreatedFromResId());
        }
    }
}
