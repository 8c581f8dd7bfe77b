/*
 * Binds live channels to a focus-driven RecyclerView grid, as navigated with a remote. Each bound
 * container gets the view id position + 100 and is stored in a position-to-view map. The last
 * column points its right focus at the next position's id, so moving right wraps to the next row.
 * Holders are marked not recyclable, which keeps those ids and map entries tied to one view each.
 * Clicks, long clicks and key presses go to listeners set by the caller, and focus changes enlarge
 * and raise the focused tile.
 */
package com.elrefen.roshan.roshanlivetv.Adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.an.customfontview.CustomTextView;
import com.elrefen.roshan.roshanlivetv.R;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveChannelAdapter extends RecyclerView.Adapter<LiveChannelAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    LiveChannels[] channels;
    Context context;
    Drawable Image_ID;
    String User_ID;
    int layoutResId;
    /**
     * Maps an adapter position to the container last bound there, so setItemSelection can move
     * focus to it later; binding the same position again replaces the entry.
     */
    Map<Integer, RelativeLayout> Containers= new HashMap<>();
    private int spanCount;
    /**
     * Tells the next bind of position 0 to take focus; it is cleared after that one use.
     */
    private boolean refresh;


    // data is passed into the constructor
    public LiveChannelAdapter(Context context, ArrayList<LiveChannels> data, int layoutResId, int spanCount) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        // The list is copied into an array, so later changes to the passed ArrayList are not seen
        // until setItems is called.
        this.channels = data.toArray(new LiveChannels[0]);
        this.layoutResId = layoutResId;
        refresh = true;
        this.spanCount = spanCount;
    }

    public LiveChannelAdapter(Context context, ArrayList<LiveChannels> data, int layoutResId, int spanCount,boolean refresh) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.channels = data.toArray(new LiveChannels[0]);
        this.layoutResId = layoutResId;
        this.refresh = refresh;
        this.spanCount = spanCount;
    }

    /**
     * Only swaps the array and the refresh flag; RecyclerView redraws the items only after the
     * caller sends a notify call.
     */
    public void setItems(ArrayList<LiveChannels> items, boolean refresh) {
        this.channels = items.toArray(new LiveChannels[0]);
        this.refresh = refresh;

    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(layoutResId, parent,false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        LiveChannels liveChannels = channels[position];

        String  Image  = liveChannels.getStream_icon();
        // Icon strings longer than five characters are loaded as URLs; shorter ones leave the
        // image untouched, so only the position background set below shows.
        if (Image.length()>5)
        {
            loadImage(context, Image, holder.img);
        }
        if(liveChannels.getLiked() == 1)
            holder.getFavorite().setFavorite(true, true);
        holder.name.setText(liveChannels.getName());
        // Only the last column of each row gets a right-focus target. With spanCount 4, position 3
        // gives 3 % 4 = 3, so its right neighbour is id 104, the id given below to the container
        // at position 4, the first tile of the next row.
        if(position % spanCount == spanCount - 1) {
            try {
                holder.viewContainer.setNextFocusRightId(position + 101);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Backgrounds cycle through ten drawables by position, e.g. position 12 gives 12 % 10 = 2
        // and so bg3.
        switch (position%10){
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
        holder.viewContainer.setFocusable(true);

        // Requires setItemClickListener to have been called, as the handler calls mClickListener
        // directly. Focus moves to the tapped tile first, and getAdapterPosition gives its current
        // position rather than the one captured at bind time.
        holder.viewContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                holder.viewContainer.requestFocus();
                mClickListener.onItemClick(v, holder.getAdapterPosition());
        }

        });

        // Long clicks and key events are passed on only when a listener is set; returning false
        // otherwise lets the system handle the event as usual.
        holder.viewContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longclickListener != null)
                    return longclickListener.onItemLongClick(v, holder.getAdapterPosition(), holder);
                else return false;
            }
        });

        holder.viewContainer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (itemKeyListener!=null)
                    return itemKeyListener.onItemKey(v, keyCode, event, holder.getAdapterPosition());
                else return false;
            }
        });

        // Holders are never reused for another position, so each container keeps its id, listeners
        // and map entry; holders that scroll off are dropped rather than rebound.
        holder.setIsRecyclable(false);

        Containers.remove(position);
        Containers.put(position, holder.viewContainer);

        // Ids are position + 100, matching the position + 101 right-focus target set above for the
        // previous row's last column.
        holder.viewContainer.setId(position + 100);

        // Focus goes to the first tile once per refresh, on the first bind of position 0.
        if(refresh && position == 0) {
            holder.viewContainer.requestFocus();
            refresh = false;
        }
    }

    /**
     * Animates both scale axes together from startScale to endScale over 50 ms; calling it with
     * 1.0 to 1.0 returns the view to normal size.
     */
    public static void scaleView(View v, float startScale, float endScale) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", startScale, endScale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", startScale, endScale);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);

        animatorSet.setDuration(50);
        animatorSet.start();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder   {
        CustomTextView name;
        ImageView img;
        MaterialFavoriteButton favorite;
        public MaterialFavoriteButton getFavorite() {
            return favorite;
        }
        RelativeLayout viewContainer;
        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            img = itemView.findViewById(R.id.img);
            favorite = itemView.findViewById(R.id.favorite);
            viewContainer = itemView.findViewById(R.id.grid_view_item);
            // A focused tile gets the selected background, grows to 120% and is raised to
            // elevation 20 so it draws over its neighbours; losing focus reverses all three.
            viewContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean focused) {
                    if (focused){
                        v.setBackgroundResource(R.drawable.img_bg_selected);
                        scaleView(itemView, 1.0f, 1.2f);
                        ViewCompat.setElevation(itemView, 20);
                    }
                    else {
                        v.setBackgroundResource(R.drawable.img_bg);
                        scaleView(itemView, 1.0f, 1.0f);
                        ViewCompat.setElevation(itemView, 0);
                    }

                }
            });
        }
    }

    /**
     * Multiplies by the system display density and truncates, e.g. 5 dp at density 1.5 gives 7.5,
     * returned as 7.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // convenience method for getting data at click position
    LiveChannels getItem(int id) {
        // The id is used directly as an array index, so it must lie between 0 and length - 1.
        return channels[id];
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return channels.length;
    }

    /**
     * Picasso scales the image to 300 by 300 pixels before showing it, with icon_noimage shown
     * until it arrives.
     */
    private void loadImage(Context context, String url, ImageView img) {
        Picasso.get()
                .load(url)
                .resize(300,300)
                .placeholder(R.drawable.icon_noimage)
                .into(img);
    }
    /**
     * Moves focus to the container last bound at this position; does nothing if that position has
     * not been bound yet.
     */
    public void setItemSelection(int position) {
        if(Containers.get(position) != null)
            Containers.get(position).requestFocus();
    }

    // allows clicks events to be caught
    private OnItemClickListener mClickListener;
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    // allows long click events to be caught
    private OnItemLongClickListener longclickListener;
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, ViewHolder holder);
    }
    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.longclickListener = itemLongClickListener;
    }

    // allows key events to be caught
    private OnItemKeyListener itemKeyListener;
    public interface OnItemKeyListener {
        boolean onItemKey(View view, int keyCode, KeyEvent event, int position);
    }
    public void setItemKeyListener(OnItemKeyListener itemKeyListener) {
        this.itemKeyListener = itemKeyListener;
    }
}
