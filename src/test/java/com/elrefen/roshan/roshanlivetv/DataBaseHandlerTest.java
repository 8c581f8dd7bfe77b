package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;
import com.elrefen.roshan.roshanlivetv.Utils.Categories;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;

import java.util.List;

import org.junit.Test;

public class DataBaseHandlerTest extends AppTest {

    static DataBaseHandler db() {
        return DataBaseHandler.getInstance(app());
    }

    @Test
    public void usersAreAddedListedReadUpdatedCountedAndDeleted() {
        // Two users of different types: getUsersCount counts both, while getAllUsers returns only
        // rows of the type it is given.
        db().addUser(new Users("user", "7", "Ann", "ann@example.com", "555", "code1", "fb"));
        db().addUser(new Users("guest", "8", "Bob", "bob@example.com", "556", "code2", ""));
        assertEquals(2, db().getUsersCount());
        List<Users> users = db().getAllUsers("user");
        assertEquals(1, users.size());
        Users ann = users.get(0);
        assertEquals("7", ann.getUser_ID());
        assertEquals("ann@example.com", ann.getEmail());
        // The id on a listed row is the key that getUser reads by.
        assertEquals("Ann", db().getUser(ann.getId()).getName());
        ann.setToken("code3");
        // updateUser returns 1 for the one row it matched.
        assertEquals(1, db().updateUser(ann));
        assertEquals("code3", db().getAllUsers("user").get(0).getToken());
        // Deleting Ann leaves Bob, so the "user" list becomes empty while the count falls from 2
        // to 1.
        db().deleteUser(ann);
        assertTrue(db().getAllUsers("user").isEmpty());
        assertEquals(1, db().getUsersCount());
    }

    @Test
    public void emailIsStoredInTheInuseColumnAndFbIdInLastid() {
        db().addUser(new Users("user", "7", "Ann", "ann@example.com", "555", "code1", "fb"));
        // Queries the table directly because the handler's readers map the columns back into
        // fields and would hide where each value is stored.
        Cursor cursor = db().getReadableDatabase().rawQuery("SELECT inuse, lastid FROM Users", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("ann@example.com", cursor.getString(0));
        assertEquals("fb", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void downloadedCategoriesAndChannelsAreCachedListedAndEmptiedToNull() {
        // home() runs the splash download and fills SplashActivity's static lists. The two null
        // checks that follow show it writes nothing to these tables.
        home();
        // An empty table gives null, not an empty list.
        assertNull(db().getCategories("live"));
        assertNull(db().getVideos("live", "12"));
        for (Categories category : SplashActivity.getCategories()) {
            db().addCategory(category);
        }
        db().addVideos(SplashActivity.getallChannels());
        // Index 1 is Sports, the same category the home tests reach by clicking the second
        // category row.
        assertEquals("Sports", db().getCategories("live").get(1).getName());
        List<LiveChannels> sports = db().getVideos("live", "12");
        assertEquals(3, sports.size());
        assertEquals("Sport One", sports.get(0).getName());
        // Category 11 held four channels; inserting channel 0 a second time makes five, so
        // duplicates are kept rather than replaced.
        db().addVideo(SplashActivity.getallChannels().get(0));
        assertEquals(5, db().getVideos("live", "11").size());
        db().emptyCategories();
        db().emptyVideos();
        assertNull(db().getCategories("live"));
        assertNull(db().getVideos("live", "12"));
    }

    @Test
    public void cardsAreCountedKeyedAndFoundByExactName() {
        assertEquals(0, db().getProfilesCount());
        assertEquals("", db().getKey());
        // Rows are written straight into the cards table, setting only name.
        SQLiteDatabase database = db().getWritableDatabase();
        for (String name : new String[]{"Visa", "Master"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            database.insert("cards", null, values);
        }
        assertEquals(2, db().getProfilesCount());
        // After two inserts, getKey returns "2" as a String.
        assertEquals("2", db().getKey());
        assertTrue(db().AlreadyExist("Visa"));
        // AlreadyExist compares names with case, so "visa" is not found although "Visa" is.
        assertFalse(db().AlreadyExist("visa"));
    }
}
