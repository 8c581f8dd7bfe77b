package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import java.io.File;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

    static RecyclerView categories(HomeActivity home) {
        return home.findViewById(R.id.LiveCategory);
    }

    static RecyclerView grid(HomeActivity home) {
        return home.findViewById(R.id.LiveChannels);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the view's background drawable was created from, read through its
     * Robolectric shadow.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeShowsCategoriesAndAnEightColumnGridOfTheChosenCategory() {
        HomeActivity home = home();
        // News, the first category, is chosen on open, so the header names it and the grid holds
        // its four channels.
        assertEquals(3, categories(home).getAdapter().getItemCount());
        assertEquals("Live TV - News", text(home.getWindow().getDecorView(), R.id.textView2));
        assertEquals(4, grid(home).getAdapter().getItemCount());
        assertEquals(8, ((GridLayoutManager) grid(home).getLayoutManager()).getSpanCount());
        // Clicking category 1 switches the grid to Sports' three channels and renames the header.
        cell(categories(home), 1).performClick();
        assertEquals("Live TV - Sports", text(home.getWindow().getDecorView(), R.id.textView2));
        assertEquals(3, grid(home).getAdapter().getItemCount());
        // A 200 ms run lets the grid lay out the new items before cell 0 is read.
        Host.run(() -> false, 200);
        assertEquals("Sport One", text(cell(grid(home), 0), R.id.name));
    }

    @Test
    public void focusSwapsBackgroundsAndLeftFromTheFirstColumnOnlyReturnsToTheCategories() {
        HomeActivity home = home();
        View first = cell(grid(home), 0);
        View second = cell(grid(home), 1);
        View news = cell(categories(home), 0);
        // A focused cell takes img_bg_selected.
        second.requestFocus();
        assertEquals(R.drawable.img_bg_selected, background(second));
        // DPAD_LEFT on a cell outside the first column leaves focus where it is.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(second.hasFocus());
        first.requestFocus();
        // Losing focus gives img_bg back.
        assertEquals(R.drawable.img_bg, background(second));
        // From the first column, left moves focus to the category row, which then shows the
        // selected background with black text.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(news.hasFocus());
        assertEquals(R.drawable.img_bg_selected, background(news));
        assertEquals(Color.BLACK, ((TextView) news.findViewById(R.id.name)).getCurrentTextColor());
        // Moving focus to another category returns News to listitem_bg with white text.
        cell(categories(home), 1).requestFocus();
        assertEquals(R.drawable.listitem_bg, background(news));
        assertEquals(Color.WHITE, ((TextView) news.findViewById(R.id.name)).getCurrentTextColor());
        // Grid cells take ids from 100 and category rows from 200, by position.
        assertEquals(100, first.getId());
        assertEquals(200, news.getId());
    }

    @Test
    public void longPressTogglesTheLikeAndTheHeartFollowsTheServer() {
        HomeActivity home = home();
        View cell = cell(grid(home), 1);
        MaterialFavoriteButton heart = cell.findViewById(R.id.favorite);
        // The heart turns on only after the add_like reply arrives, so the test polls for it
        // instead of checking at once.
        cell.performLongClick();
        assertTrue(Host.run(heart::isFavorite, 10000));
        assertTrue(requested("add_like?user_id=7&video_id=52064&type=live"));
        // The like is stored on the object in SplashActivity's static list, the one that was
        // pressed.
        assertEquals(1, SplashActivity.getallChannels().get(1).getLiked());
        cell.performLongClick();
        assertTrue(Host.run(() -> !heart.isFavorite(), 10000));
        assertTrue(requested("delete_like?user_id=7&video_id=52064&type=live"));
        assertEquals(0, SplashActivity.getallChannels().get(1).getLiked());
    }

    @Test
    public void aLikeReplyAfterTheCategoryChangedStillMarksThePressedChannel() {
        HomeActivity home = home();
        View news = cell(categories(home), 0);
        View kids = cell(categories(home), 2);
        // Weather is the fourth News channel, with stream 52066.
        LiveChannels weather = SplashActivity.getallChannels().get(3);
        cell(grid(home), 3).performLongClick();
        // Switching to Kids right away means the reply lands while the grid shows other channels;
        // the flag must still reach the Weather object.
        kids.performClick();
        assertTrue(Host.run(() -> weather.getLiked() == 1, 10000));
        // Going back to News puts Weather at grid cell 3 again for the unlike.
        news.performClick();
        cell(grid(home), 3).performLongClick();
        kids.performClick();
        assertTrue(Host.run(() -> weather.getLiked() == 0, 10000));
        assertTrue(requested("delete_like?user_id=7&video_id=52066&type=live"));
    }

    @Test
    public void clickOpensThePlayerWithTheChannel() {
        HomeActivity home = home();
        // Sports is chosen first, so catpos is 1 and grid cell 1 is Sport Two.
        cell(categories(home), 1).performClick();
        Host.run(() -> false, 200);
        cell(grid(home), 1).performClick();
        // user_id and code come from the stored user row (User_ID 7, token 1234567890); catpos and
        // livepos are the category and grid positions that were pressed.
        Bundle extras = open(PlayerActivity.class).getIntent().getExtras();
        assertEquals("3098", extras.getString("id"));
        assertEquals("7", extras.getString("user_id"));
        assertEquals("live", extras.getString("type"));
        assertEquals("Sport Two", extras.getString("name"));
        assertEquals(1, extras.getInt("catpos"));
        assertEquals(1, extras.getInt("livepos"));
        assertEquals("sporttwo.tv", extras.getString("epgid"));
        assertEquals("1234567890", extras.getString("code"));
    }

    @Test
    public void leavingHomeClearsTheCacheFolder() throws Exception {
        HomeActivity home = home();
        // A nested folder holding a file, so the cleanup must remove a tree, not a single entry.
        File nested = new File(home.getCacheDir(), "images/today");
        assertTrue(nested.mkdirs() && new File(nested, "icon.png").createNewFile());
        // Back finishes Home; Host destroys finishing activities during run, so the destroy path
        // has run before the check.
        home.onBackPressed();
        assertTrue(Host.run(home::isDestroyed, 5000));
        assertFalse(new File(home.getCacheDir(), "images").exists());
    }

    @Test
    public void deleteDirRemovesATreeAndRefusesWhatIsNotThere() throws Exception {
        File root = new File(app().getFilesDir(), "tree");
        assertTrue(new File(root, "a/b").mkdirs() && new File(root, "a/b/c.txt").createNewFile());
        // Returns true once the whole tree is gone. A folder that does not exist, or null, gives
        // false rather than an exception.
        assertTrue(HomeActivity.deleteDir(root));
        assertFalse(root.exists());
        assertFalse(HomeActivity.deleteDir(root));
        assertFalse(HomeActivity.deleteDir(null));
    }
}
