/*
 * Keeps the app's local SQLite store "rmdb" with four tables, Users, cards, Categories and Videos,
 * behind one shared helper obtained through getInstance. The schema is built in onCreate, which
 * first drops any existing copies of the tables, and onUpgrade ends by running onCreate, so
 * raising the version wipes all stored rows. Each add, get, update and delete method opens the
 * database from the helper itself and maps model objects to columns by ContentValues or by cursor
 * position. Several of them close the connection before returning. Categories and Videos have bulk
 * clear methods, and addVideos loads a whole channel list in one transaction.
 */
package com.elrefen.roshan.roshanlivetv.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elrefen.roshan.roshanlivetv.Utils.Categories;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "rmdb";
    private static final String TABLE_cards = "cards";
    /**
     * getAllUsers reads the Users columns by cursor index in exactly this order. Reordering this
     * list therefore shifts every setter there onto the wrong column.
     */
    String AllColums = "id,type,user_id,name,inuse,phone,token,lastid";
    private static final String TABLE_UserS = "Users";
    private static final String TABLE_Categories = "Categories";
    private static final String TABLE_Videos = "Videos";
    private static final String KEYID = "id";
    private static final String KEYTOKEN = "token";

    // Users and cards Table Columns names
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "name";
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_CVC = "cvc";
    private static final String KEY_EXDATE = "date";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_INUSE = "inuse";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LASTID = "lastid";
    private static final String KEY_ID = "id";
    private static final String KEY_PHONE = "phone";

    // Categories Table Columns Names
    private static final String id = "id";
    private static final String name = "name";
    private static final String parent_id = "parent_id";
    private static final String type = "type";
    private static final String category_id = "category_id";

    // Videos Table Columns Names
    private static final String vid = "id";
    private static final String vname = "name";
    private static final String stream_icon = "stream_icon";
    private static final String stream_id = "stream_id";
    private static final String stream_type = "stream_type";
    private static final String date_time = "date_time";
    private static final String liked = "liked";
    private static final String description = "description";
    private static final String vcategory_id = "category_id";


    /**
     * Only addVideo increments this counter, and it serves only for logging. It lives on the
     * single shared instance and resets when the process restarts.
     */
    int count=0;

    /**
     * Only one helper is ever created. The Context passed on the first getInstance call is the one
     * it keeps, and contexts passed on later calls are ignored.
     */
    private static DataBaseHandler dataBaseHandler;

    private DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DataBaseHandler getInstance(Context context) {
        if (dataBaseHandler == null) {
            dataBaseHandler = new DataBaseHandler(context);
        }
        return dataBaseHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping all four tables before creating them means onCreate also works when onUpgrade
        // calls it while the tables already exist.
        String drop_table_users = "DROP TABLE IF EXISTS " + TABLE_UserS;
        String drop_table_cards = "DROP TABLE IF EXISTS " + TABLE_cards;
        String drop_table_categories = "DROP TABLE IF EXISTS " + TABLE_Categories;
        String drop_table_videos = "DROP TABLE IF EXISTS " + TABLE_Videos;
        db.execSQL(drop_table_users);
        db.execSQL(drop_table_cards);
        db.execSQL(drop_table_categories);
        db.execSQL(drop_table_videos);

        String create_user_table = "CREATE TABLE " + TABLE_UserS + " (" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_TYPE + " TEXT," +
                KEY_USER_ID + " TEXT," +
                KEY_NAME + " TEXT," +
                KEY_INUSE + " TEXT," +
                KEY_PHONE + " TEXT," +
                " TEXT," +
                KEY_TOKEN + " TEXT," +
                KEY_LASTID + " TEXT)";
        String create_cards_table = " CREATE TABLE " + TABLE_cards + " (" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_NAME + " TEXT," +
                KEY_NUMBER + " TEXT," +
                KEY_CVC + " TEXT," +
                KEY_EXDATE + " TEXT," +
                KEY_TOKEN + " TEXT)";
        db.execSQL(create_user_table);
        db.execSQL(create_cards_table);
        // In Categories and Videos the id column is plain INTEGER, not a primary key. Duplicate
        // ids are accepted, and each row keeps whatever id the caller supplies.
        db.execSQL("CREATE TABLE " + TABLE_Categories + " (" + id + " INTEGER," + name + " TEXT,"
                + parent_id + " TEXT," + type + " TEXT," + category_id + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_Videos + " (" + vid + " INTEGER," + vname + " TEXT,"
                + stream_icon + " TEXT," + stream_id + " TEXT," + stream_type + " TEXT," + date_time + " TEXT,"
                + liked + " INTEGER," + description + " TEXT," + vcategory_id + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String drop_table_users = "DROP TABLE IF EXISTS " + TABLE_UserS;
        String drop_table_cards = "DROP TABLE IF EXISTS " + TABLE_cards;
        String drop_table_categories = "DROP TABLE IF EXISTS " + TABLE_Categories;
        String drop_table_videos = "DROP TABLE IF EXISTS " + TABLE_Videos;
        db.execSQL(drop_table_users);
        db.execSQL(drop_table_cards);
        db.execSQL(drop_table_categories);
        db.execSQL(drop_table_videos);
        String create_user_table = "CREATE TABLE " + TABLE_UserS + " (" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_TYPE + " TEXT," +
                KEY_USER_ID + " TEXT," +
                KEY_NAME + " TEXT," +
                KEY_INUSE + " TEXT," +
                KEY_PHONE + " TEXT," +
                KEY_TOKEN + " TEXT," +
                KEY_LASTID + " TEXT)";
        String create_cards_table = " CREATE TABLE " + TABLE_cards + " (" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_NAME + " TEXT," +
                KEY_NUMBER + " TEXT," +
                KEY_CVC + " TEXT," +
                KEY_EXDATE + " TEXT," +
                KEY_TOKEN + " TEXT)";
        db.execSQL(create_user_table);
        db.execSQL(create_cards_table);
        // onCreate drops the Users and cards tables just created above and then rebuilds all four,
        // so every table is empty after an upgrade.
        onCreate(db);
    }

    /**
     * The email value is stored in the inuse column and fb_id in lastid. getAllUsers reads them
     * back from those same positions. No id is supplied, so the INTEGER PRIMARY KEY column
     * receives the next rowid.
     */
    public void addUser(Users Users) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, Users.type);
        values.put(KEY_USER_ID, Users.User_ID);
        values.put(KEY_NAME, Users.name);
        values.put(KEY_INUSE, Users.email);
        values.put(KEY_PHONE, Users.phone);
        values.put(KEY_TOKEN, Users.token);
        values.put(KEY_LASTID, Users.fb_id);
        db.insert(TABLE_UserS, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Looks up a single user by primary key and reads only the id and name columns.
     */
    public Users getUser(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_UserS, new String[]{"id",
                        "name"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        Users Users = new Users(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getBlob(1));
        cursor.close();
        // return User
        return Users;
    }

    /**
     * Rows are returned only when where equals "user", ignoring case; for example, "USER" matches.
     * Any other value, such as "admin", returns an empty list without opening the database.
     * Matching rows are those whose type column is 'user', ordered by id.
     */
    public List<Users> getAllUsers(String where) {

        String selectQuery = null;
        if (where.equalsIgnoreCase("user")) {
            selectQuery = "SELECT " + AllColums + "  FROM " + TABLE_UserS + " WHERE " + KEY_TYPE + "='" + "user' ORDER BY id";
        } else {
            return new ArrayList<Users>();
        }
        List<Users> Contact = new ArrayList<Users>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    Users Users = new Users();
                    // The id column is read as text and parsed back into an int.
                    Users.setId(Integer.parseInt(cursor.getString(0)));
                    Users.setType(cursor.getString(1));
                    Users.setUser_ID(cursor.getString(2));
                    Users.setName(cursor.getString(3));
                    Users.setEmail(cursor.getString(4));
                    Users.setPhone(cursor.getString(5));
                    Users.setToken(cursor.getString(6));
                    Users.setFb_id(cursor.getString(7));
                    Contact.add(Users);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return Contact;
    }

    /**
     * Rewrites every column from the given Users object, matching the row by getId. It returns the
     * number of rows changed, which is 0 when no row has that id.
     */
    public int updateUser(Users Users) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, Users.type);
        values.put(KEY_USER_ID, Users.User_ID);
        values.put(KEY_NAME, Users.name);
        values.put(KEY_INUSE, Users.email);
        values.put(KEY_PHONE, Users.phone);
        values.put(KEY_TOKEN, Users.token);
        values.put(KEY_LASTID, Users.fb_id);

        return db.update(TABLE_UserS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(Users.getId())});
    }

    public void deleteUser(Users Users) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_UserS, KEY_ID + " = ?",
                new String[]{String.valueOf(Users.getId())});
        db.close();
    }

    /**
     * Counts the rows by loading the whole Users table and taking the cursor's size.
     */
    public int getUsersCount() {
        String countQuery = "SELECT * FROM " + TABLE_UserS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }

    // Methods for Categories Array list

    public void addCategory(Categories Categories) {
        // Inserts one category under the id its object carries. Because id is not a key, inserting
        // the same category twice stores two rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(id, Categories.getId());
        values.put(name, Categories.getName());
        values.put(parent_id, Categories.getParent_id());
        values.put(type, Categories.getType());
        values.put(category_id, Categories.getCategory_id());
        db.insert(TABLE_Categories, null, values);
        db.close(); // Closing database connection | Categories
    }

    /**
     * Returns the categories of the given type, ordered by category_id. When nothing matches it
     * returns null, not an empty list, so callers must check for null. category_id is TEXT, so
     * ordering is by string: "10" sorts before "9".
     */
    public ArrayList<Categories> getCategories(String type) {
        String selectQuery = "SELECT id, name, parent_id, type, category_id  FROM " + TABLE_Categories + " WHERE type=? ORDER BY category_id";
        ArrayList<Categories> Contact = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    Categories categories = new Categories();
                    categories.setId(cursor.getString(0));
                    categories.setName(cursor.getString(1));
                    categories.setParent_id(cursor.getString(2));
                    categories.setType(cursor.getString(3));
                    categories.setCategory_id(cursor.getString(4));
                    Contact.add(categories);

                } while (cursor.moveToNext());
                cursor.close();
                db.close();
                return Contact;
            }
        }
        cursor.close();
        return null;

    }

    /**
     * Deletes every category row but keeps the table. This is the way to clear stale rows before
     * re-adding, since addCategory never replaces existing ones.
     */
    public void emptyCategories() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_Categories);
        db.close(); // Closing database connection | Categories
    }


    // Methods for Videos Lists
    public void addVideo(LiveChannels Channels) {
        // Stores one channel under its own getId value, opening and closing the database for this
        // single row. count grows by one per call and is logged.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(vid, Channels.getId());
        values.put(vname, Channels.getName());
        values.put(stream_icon, Channels.getStream_icon());
        values.put(stream_id, Channels.getStream_id());
        values.put(stream_type, Channels.getStream_type());
        values.put(date_time, Channels.getDate_time());
        values.put(liked, Channels.getLiked());
        values.put(description, Channels.getDescription());
        values.put(vcategory_id, Channels.getCategory_id());
        db.insert(TABLE_Videos, null, values);
        db.close(); // Closing database connection
        count++;
        Log.e("count", "" + count);
    }

    public void addVideos(ArrayList<LiveChannels> Channels) {

        // Wrapping the whole list in one transaction commits all the inserts together instead of
        // once per row. The compiled statement is reused for each channel.
        SQLiteDatabase database= this.getWritableDatabase();
        try {
            database.beginTransaction();

            String myInsert = "INSERT INTO "+TABLE_Videos+" (id, name, stream_icon, stream_id, stream_type, date_time, liked, description, category_id) VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?)";

            SQLiteStatement statement = database.compileStatement(myInsert);

            // rows get sequential ids starting at 1
            int seq = 1;
            // Channel.getId() is never bound. seq restarts at 1 on each call, so three channels
            // get ids 1, 2 and 3. Calling this twice without emptyVideos in between leaves two
            // rows with id 1.
            for(LiveChannels Channel : Channels) {
                statement.clearBindings();
                statement.bindLong(1, seq);
                // bindString throws IllegalArgumentException when given null. A channel with any
                // null text field therefore stops the loop at that row.
                statement.bindString(2, Channel.getName());
                statement.bindString(3, Channel.getStream_icon());
                statement.bindString(4, Channel.getStream_id());
                statement.bindString(5, Channel.getStream_type());
                statement.bindString(6, Channel.getDate_time());
                statement.bindLong(7, Channel.getLiked());
                statement.bindString(8, Channel.getDescription());
                statement.bindString(9, Channel.getCategory_id());
                statement.executeInsert();
                seq++;
            }
            statement.close();
            Log.w("Status:", "LOOP ENDED");
            // This line is reached only after every insert has succeeded. Any exception skips it,
            // and endTransaction in finally then rolls back every row from this call; the
            // exception is only logged.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("Exception:", e);
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Returns the channels matching both the stream type and the category, ordered by stream_id.
     * That column is TEXT, so "100" sorts before "20". When nothing matches it returns null, not
     * an empty list.
     */
    public ArrayList<LiveChannels> getVideos(String stream_type, String category_id) {
        String selectQuery = "SELECT id, name, stream_icon, stream_id, stream_type, date_time, liked, description, category_id  FROM " +
                TABLE_Videos + " WHERE stream_type=? AND category_id=? ORDER BY stream_id";
        ArrayList<LiveChannels> Contact = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(stream_type), String.valueOf(category_id)});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    LiveChannels Channels = new LiveChannels();
                    Channels.setId(cursor.getString(0));
                    Channels.setName(cursor.getString(1));
                    Channels.setStream_icon(cursor.getString(2));
                    Channels.setStream_id(cursor.getString(3));
                    Channels.setStream_type(cursor.getString(4));
                    Channels.setDate_time(cursor.getString(5));
                    // liked is stored as INTEGER but read as a string and parsed with
                    // Integer.parseInt.
                    Channels.setLiked(Integer.parseInt(cursor.getString(6)));
                    Channels.setDescription(cursor.getString(7));
                    Channels.setCategory_id(cursor.getString(8));
                    Contact.add(Channels);
                } while (cursor.moveToNext());
                cursor.close();
                db.close();
                return Contact;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Clears every row from Videos but keeps the table. Because addVideos numbers its rows from 1
     * on each call, running this first keeps the ids in Videos from repeating.
     */
    public void emptyVideos() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_Videos);
        db.close(); // Closing database connection
    }

    public int getProfilesCount() {

        // Counts the rows of the cards table by loading them all and taking the cursor's size.
        String countQuery = "SELECT  * FROM " + TABLE_cards;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();

        // return count
        return rowCount;
    }

    public String getKey() {
        // Returns the id of the card with the highest id, as a string. For example, ids 1, 2 and 5
        // give "5". When cards has no rows, the "" default is returned.
        String selectQuery = "SELECT  * FROM " + TABLE_cards + " ORDER BY id DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        String key_id = "";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            key_id = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        Log.d("Log", "" + key_id);
        return key_id;
    }

    /**
     * Returns true when at least one card's name equals Name. The comparison uses SQLite's default
     * case-sensitive matching, so "Visa" does not match "visa".
     */
    public boolean AlreadyExist(String Name) {
        String selectQuery = "SELECT * FROM " + TABLE_cards + " WHERE " + KEY_NAME + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Name)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

}
