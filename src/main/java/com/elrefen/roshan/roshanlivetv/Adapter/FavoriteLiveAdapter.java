/*
 * Shows a list of favorite streams through a BaseAdapter, giving each row a name, a background
 * drawable picked by position, an icon loaded through Picasso when one is present, and a heart
 * button. Every getView call reads the stored user ID from the local database and keeps it in a
 * field, which SetFav and SetUnFav later send to the server. Tapping the heart calls one of those
 * two methods, chosen by the liked flag captured when the row was bound. Each method posts
 * user_id, video_id and type through NetworkTask and reports failures with a toast.
 */
package com.elrefen.roshan.roshanlivetv.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.R;
import com.elrefen.roshan.roshanlivetv.Utils.Favorite;
import com.elrefen.roshan.roshanlivetv.interfaces.NetworkListener;
import com.elrefen.roshan.roshanlivetv.models.Parameter;
import com.elrefen.roshan.roshanlivetv.networks.NetworkTask;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteLiveAdapter extends BaseAdapter {
    Context context;
    ArrayList<Favorite> favorite;
    int layoutResId;
    /**
     * Holds the background chosen by the most recent getView call; it is shared by all rows and
     * overwritten on every bind.
     */
    Drawable Image_ID;
    /**
     * Filled in getView from the first row returned for "user". It stays null until such a row
     * exists, and SetFav and SetUnFav send whatever value it holds at that moment.
     */
    String User_ID;


    public FavoriteLiveAdapter(Context context, ArrayList<Favorite> favorite, int layoutResId) {
        super();
        this.context = context;
        this.favorite = favorite;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return this.favorite.size();
    }

    @Override
    public Object getItem(int i) {
        return this.favorite.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        final Favorite favorite = this.favorite.get(i);
        if (DataBaseHandler.getInstance(context.getApplicationContext()).getAllUsers("user").size()>0)
        {
            User_ID = DataBaseHandler.getInstance(context.getApplicationContext()).getAllUsers("user").get(0).getUser_ID();
        }
        final Holder holder;
        // A row is inflated and its views cached in a Holder tag only when the list passes no
        // convertView; otherwise the cached Holder is reused, so every view below must be reset
        // for the new item.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            holder.name = convertView.findViewById(R.id.name);
            holder.img = convertView.findViewById(R.id.img);
            holder.favorite = convertView.findViewById(R.id.favorite);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Backgrounds cycle through ten drawables by position, e.g. row 13 gives 13 % 10 = 3 and
        // so bg4; positions are never negative, so one case always runs.
        switch (i%10){
            case 0:
                Image_ID = context.getResources().getDrawable(R.drawable.bg1);
                break;
            case 1:
                Image_ID  = context.getResources().getDrawable(R.drawable.bg2);
                break;
            case 2:
                Image_ID  =  context.getResources().getDrawable(R.drawable.bg3);
                break;
            case 3:
                Image_ID  = context.getResources().getDrawable(R.drawable.bg4);
                break;
            case 4:
                Image_ID  = context.getResources().getDrawable(R.drawable.bg5);
                break;
            case 5:
                Image_ID  =context.getResources().getDrawable(R.drawable.bg6);
                break;
            case 6:
                Image_ID  = context.getResources().getDrawable(R.drawable.bg7);
                break;
            case 7:
                Image_ID  =  context.getResources().getDrawable(R.drawable.bg8);
                break;
            case 8:
                Image_ID  =  context.getResources().getDrawable(R.drawable.bg9);
                break;
            case 9:
                Image_ID  = context.getResources().getDrawable(R.drawable.bg10);
                break;
        }
        holder.img.setBackground(Image_ID);

        final int IsFav = favorite.getLiked();
        final String Video_ID  = String.valueOf(favorite.getStream_id());

        // A liked value of 1 shows the filled heart. Any other value clears the button's favorite
        // state without animation and shows the empty star, which matters when a recycled row last
        // held a liked item.
        if (IsFav == 1)
        {
            holder.favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_heart2));
        }
        else
        {
            holder.favorite.setFavorite(false, false);
            holder.favorite.setImageResource(R.drawable.ic_star_border_black_24dp);
        }
        // IsFav and Video_ID are captured when the row is bound, so the click branch follows the
        // liked state at bind time, not the button's current state.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsFav == 1) {
                    holder.favorite.setFavorite(false);
                    SetUnFav(Video_ID);
                } else {
                    holder.favorite.setFavorite(true);
                    SetFav(Video_ID);
                }
            }
        });
        holder.name.setText(favorite.getName());
        String Image  = favorite.getStream_icon();
        // Icon strings longer than five characters are loaded as URLs. Otherwise any pending
        // Picasso load on this recycled ImageView is cancelled so an old image cannot land on it,
        // and the position background is shown instead.
        if (Image.length()>5)
        {
            loadImage(context, Image, holder.img);
        }
        else{
            Picasso.get().cancelRequest(holder.img);
            holder.img.setImageDrawable(null);
            holder.img.setBackground(Image_ID);
        }
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    class Holder {
        CustomTextView name;
        ImageView img;
        MaterialFavoriteButton favorite;
    }
    /**
     * The context parameter is not used; Picasso's shared instance loads the URL and shows
     * icon_noimage until the image arrives.
     */
    private void loadImage(Context context, String url, ImageView img) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.icon_noimage)
                .into(img);
    }
    /**
     * Posts to add_like with the current User_ID, the given stream ID and type vod. The response
     * is only parsed to check it is JSON: a parse failure shows a fixed retry toast, and onError
     * shows the server's error text. Neither the adapter's data nor the row is updated.
     */
    public void SetFav(String ID) {

        final ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("user_id",User_ID));
        params.add(new Parameter("video_id",ID));
        params.add(new Parameter("type","vod"));
        NetworkTask networkTask = new NetworkTask(context,"POST","add_like", params);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);


                } catch (JSONException ex) {
                    Toast.makeText(context,"Internett-problem, vennligst prøv igjen",Toast.LENGTH_LONG ).show() ;
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context,error,Toast.LENGTH_LONG ).show() ;
            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();
    }
    /**
     * Same request as SetFav but sent to delete_like; success is not acted on beyond parsing the
     * JSON.
     */
    public void SetUnFav(String ID) {

        final ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("user_id",User_ID));
        params.add(new Parameter("video_id",ID));
        params.add(new Parameter("type","vod"));
        NetworkTask networkTask = new NetworkTask(context,"POST","delete_like", params);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);


                } catch (JSONException ex) {
                    Toast.makeText(context,"Internett-problem, vennligst prøv igjen",Toast.LENGTH_LONG ).show() ;
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context,error,Toast.LENGTH_LONG ).show() ;
            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();
    }
}
