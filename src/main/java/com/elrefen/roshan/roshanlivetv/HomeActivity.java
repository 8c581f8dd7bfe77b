/*
 * Shows a TV-style live channel browser: a vertical category list beside an 8-column channel grid,
 * both filled from lists that SplashActivity already holds. onCreate reads the stored user's ID
 * and token, sets up both layout managers and calls getChannelsCat, which wires category clicks to
 * getChannels and shows the first category. getChannels filters allChannels into liveChannels for
 * one category, building the grid adapter through getAdapter on first use and refreshing it on
 * later calls. Channel clicks open PlayerActivity, long presses toggle a favourite through
 * add_like or delete_like requests, and D-pad keys move focus between the grid and the category
 * list. Leaving the screen deletes the app's cache directory.
 */
package com.elrefen.roshan.roshanlivetv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.elrefen.roshan.roshanlivetv.Adapter.CategoryAdapter;
import com.elrefen.roshan.roshanlivetv.Adapter.LiveChannelAdapter;
import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;
import com.elrefen.roshan.roshanlivetv.Utils.Categories;
import com.elrefen.roshan.roshanlivetv.Utils.CustomGridLayoutManager;
import com.elrefen.roshan.roshanlivetv.Utils.CustomLinearLayoutManager;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.elrefen.roshan.roshanlivetv.interfaces.NetworkListener;
import com.elrefen.roshan.roshanlivetv.models.Parameter;
import com.elrefen.roshan.roshanlivetv.networks.NetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    RecyclerView cat_list, channel_list;
    CategoryAdapter cadapter;
    ArrayList<Categories> categories;
    String Cat_ID, Code;
    String User_ID;
    Bundle bundle;
    /**
     * ccat copies cat_pos so the left-edge key handler can hand focus back to the category that is
     * currently shown.
     */
    int clive=0, ccat=0, cat_pos;
    ArrayList<LiveChannels> liveChannels;
    ArrayList<LiveChannels> allChannels;
    /**
     * Stays null until the first getChannels call with a non-empty allChannels; getChannels uses
     * the null check to choose between creating the adapter and swapping its items.
     */
    LiveChannelAdapter adapter = null;
    LiveChannelAdapter.ViewHolder h;

    /**
     * Shared by the grid layout manager, the adapter and the left-edge check in the key listener,
     * so all three must agree on the column count.
     */
    int numberOfColumns = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Only the first stored "user" row is read; if none exists, User_ID and Code stay null and
        // are passed on as they are to the player and to the favourite requests.
        if (DataBaseHandler.getInstance(getApplicationContext()).getAllUsers("user").size() > 0) {
            List<Users> user = DataBaseHandler.getInstance(getApplicationContext()).getAllUsers("user");
            User_ID = user.get(0).getUser_ID();
            Code = user.get(0).getToken();
        }


        cat_list = findViewById(R.id.LiveCategory);
        channel_list = findViewById(R.id.LiveChannels);

        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cat_list.setLayoutManager(linearLayoutManager);

        channel_list.setLayoutManager(new CustomGridLayoutManager(this, numberOfColumns));

        bundle = getIntent().getExtras();

        // allChannels must be set before getChannelsCat runs, because getChannels filters this
        // list.
        allChannels = SplashActivity.getallChannels();

        getChannelsCat();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteCache(HomeActivity.this);
    }

    public void getChannelsCat() {

        // The first category is shown straight away, so this list needs at least one entry.
        categories = SplashActivity.getCategories();

        cadapter = new CategoryAdapter(this, categories, R.layout.listitem_cat);

        cadapter.setItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Cat_ID = categories.get(position).getCategory_id();
                final String catName = categories.get(position).getName();
                getChannels(Cat_ID);
                cat_pos = position;
                ccat = cat_pos;
                UpdateCatName(catName);
            }
        });

        cat_list.setAdapter(cadapter);

        // cat_pos is still 0 here, so the first category becomes the one focus returns to.
        ccat=cat_pos;
        getChannels(categories.get(0).getCategory_id());
        UpdateCatName(categories.get(0).getName());
    }

    public void getAdapter() {

        // The listeners below read the liveChannels field at event time, and getChannels replaces
        // that field whenever it passes a new list to setItems, so a position always indexes the
        // list on screen.
        adapter = new LiveChannelAdapter(this, liveChannels, R.layout.listitem_main, numberOfColumns);
        adapter.setItemClickListener(new LiveChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                Intent i = new Intent(HomeActivity.this, PlayerActivity.class);
                LiveChannels live = liveChannels.get(position);
                i.putExtra("id", live.getStream_id());
                i.putExtra("user_id", User_ID);
                i.putExtra("type", live.getStream_type());
                i.putExtra("name", live.getName());
                i.putExtra("catpos", cat_pos);
                i.putExtra("livepos", position);
                i.putExtra("epgid", live.getEpgId());
                i.putExtra("code", Code);
                startActivity(i);
            }
        });

        adapter.setItemLongClickListener(new LiveChannelAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, final int position, final LiveChannelAdapter.ViewHolder holder) {
                // Liked value 1 means favourited, so a long press sends the opposite request;
                // returning true consumes the long press.
                LiveChannels live = liveChannels.get(position);
                if(live.getLiked() == 1){
                    SetUnFav(live.getStream_id(), position, holder);
                }
                else {
                    SetFav(live.getStream_id(), position, holder);
                }
                return true;
            }
        });

        adapter.setItemKeyListener(new LiveChannelAdapter.OnItemKeyListener() {
            @Override
            public boolean onItemKey(View v, int keyCode, KeyEvent event, int position) {

                // Releasing D-pad right scrolls the category list back to the current category so
                // it stays visible.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    cat_list.smoothScrollToPosition(cat_pos);
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Leftmost column: move focus back to the category list
                        if (position % numberOfColumns == 0) {
                            cadapter.setItemSelection(ccat);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    public void getChannels(String CatID) {
        liveChannels = new ArrayList<>();
        // With no channels loaded, it only fetches the list from SplashActivity again and leaves
        // the grid untouched; the new list is filtered on the next call.
        if (allChannels.size() > 0) {
            for (int i = 0; i < allChannels.size(); i++) {
                if (allChannels.get(i).getCategory_id().equals(CatID)) {
                    liveChannels.add(allChannels.get(i));
                }
            }
            if(adapter == null){
                getAdapter();
                channel_list.setAdapter(adapter);
            }
            else{
                adapter.setItems(liveChannels, true);
                adapter.notifyDataSetChanged();
            }
            // Each category change starts the grid at its top item.
            channel_list.scrollToPosition(0);
        } else {
            allChannels = SplashActivity.getallChannels();
        }

    }


    /**
     * Posts add_like for this stream without a progress dialog. Any response that parses as a JSON
     * object counts as success: the channel is marked liked and the holder's favourite icon is set
     * with animation. A parse failure shows an error toast and leaves the state as it was.
     */
    public void SetFav(String stream_id, final int pos, final LiveChannelAdapter.ViewHolder holder){
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("user_id", User_ID));
        parameters.add(new Parameter("video_id", stream_id));
        parameters.add(new Parameter("type", "live"));
        final LiveChannels live = liveChannels.get(pos);
        final NetworkTask networkTask = new NetworkTask(HomeActivity.this, "POST", "add_like", parameters);
        networkTask.setShowProgress(false);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    live.setLiked(1);
                    holder.getFavorite().setFavorite(true, true);
                }
                catch (JSONException e){
                    Toast.makeText(HomeActivity.this, "Internett-problem, vennligst prøv igjen", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(HomeActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();
    }

    /**
     * Mirror of SetFav: posts delete_like and, on a parseable JSON reply, sets liked to 0 and
     * clears the favourite icon.
     */
    public void SetUnFav(String stream_id, final int pos, final LiveChannelAdapter.ViewHolder holder){
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("user_id", User_ID));
        parameters.add(new Parameter("video_id", stream_id));
        parameters.add(new Parameter("type", "live"));
        final LiveChannels live = liveChannels.get(pos);
        final NetworkTask networkTask = new NetworkTask(HomeActivity.this, "POST", "delete_like", parameters);
        networkTask.setShowProgress(false);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    live.setLiked(0);
                    holder.getFavorite().setFavorite(false, true);
                } catch (JSONException e) {
                    Toast.makeText(HomeActivity.this, "Internett-problem, vennligst prøv igjen", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(HomeActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();
    }
    
     public void UpdateCatName(String CatName){
        // The title view is looked up on every call, so this works even before any adapter exists.
        CustomTextView cat_text = findViewById(R.id.textView2);
        cat_text.setText("Live TV - "+CatName);
    }

    /**
     * Any exception while clearing the cache is only printed, so a failed delete never stops the
     * activity from being destroyed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes depth-first: for cache/a/b.txt it removes b.txt, then a, then cache itself. It stops
     * at the first child that cannot be deleted and returns false, and it also returns false for
     * null or for a path that is neither a file nor a directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
