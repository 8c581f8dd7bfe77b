/*
 * Shows a list of Categories as focusable rows for D-pad navigation, each row showing the category
 * name. Rows are inflated from a layout id given by the caller, bound without recycling, and
 * recorded by position so setItemSelection can move focus to a row later. Focus changes restyle a
 * row in place, while clicks and key presses are handed to listeners the owner registers.
 */
package com.elrefen.roshan.roshanlivetv.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrefen.roshan.roshanlivetv.R;
import com.elrefen.roshan.roshanlivetv.Utils.Categories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * The caller's list itself is kept; getItemCount and getItem read it on every call.
     */
    private ArrayList<Categories> categories;
    private OnItemClickListener itemClickListener;
    private OnItemKeyListener itemKeyListener;

    private int layoutResId;
    /**
     * Row layout per adapter position, filled in onBindViewHolder and read by setItemSelection; it
     * holds only positions that have been bound at least once.
     */
    private Map<Integer, RelativeLayout> Containers = new HashMap<>();

    // data is passed into the constructor
    public CategoryAdapter(Context context, ArrayList<Categories> categoryArrayList, int layoutResId) {
        mInflater = LayoutInflater.from(context);
        this.categories = categoryArrayList;
        this.layoutResId = layoutResId;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(layoutResId, parent, false);
        return new ViewHolder(view);
    }


    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(getItem(position));
        holder.listitem_cat.setFocusable(true);
        holder.listitem_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at bind time;
                // itemClickListener must be set by then, as it is called without a null check.
                itemClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });

        // Gives each row a view id derived from its position, e.g. position 3 gets id 203;
        // viewContainerId reads it back.
        holder.listitem_cat.setId(position+200);
        // Any row stored earlier for this position is replaced, so the map points at the most
        // recently bound layout.
        Containers.remove(position);
        Containers.put(position, holder.listitem_cat);

        // Keeping the holder out of the recycle pool stops its layout from being rebound to
        // another position, which would leave this position's map entry pointing at a row showing
        // other data.
        holder.setIsRecyclable(false);

    }

    /**
     * Moves focus to the row at position if it has been bound; positions never bound are ignored.
     */
    public void setItemSelection(int position) {
        if(Containers.get(position)!=null) {
            Containers.get(position).requestFocus();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return categories.size();
    }

    private Categories getItem(int id) {
        return categories.get(id);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        RelativeLayout listitem_cat;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            listitem_cat = itemView.findViewById(R.id.listitem_cat);
            listitem_cat.setFocusable(true);


            listitem_cat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    // The focused row gets the selected background, black text, a 1.1 scale and
                    // elevation 20 so it draws above its neighbours; losing focus reverses each of
                    // these.
                    if (hasFocus) {

                        view.setBackgroundResource(R.drawable.img_bg_selected);
                        name.setTextColor(Color.BLACK);

                        LiveChannelAdapter.scaleView(itemView, 1f, 1.1f);
                        ViewCompat.setElevation(itemView, 20);
                    }
                    else {

                        view.setBackgroundResource(R.drawable.listitem_bg);
                        name.setTextColor(Color.WHITE);

                        LiveChannelAdapter.scaleView(itemView, 1f, 1f);
                        ViewCompat.setElevation(itemView, 0);
                    }
                }
            });

            // Checked once when the holder is built, so setItemKeyListener must be called before
            // rows are created; holders made earlier never forward key events.
            if (itemKeyListener!=null) {

                listitem_cat.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // The listener's return value tells the view whether the key was consumed.
                        return itemKeyListener.onItemKey(v, keyCode, event);
                    }
                });
            }

        }

        public int viewContainerId(){

            return listitem_cat.getId();
        }

        public void setData(Categories category) {
            name.setText(category.getName());
        }
    }

    // allows clicks events to be caught
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemKeyListener(OnItemKeyListener itemKeyListener) {
        this.itemKeyListener = itemKeyListener;
    }

    // parent activity will implement this method to respond to key events
    public interface OnItemKeyListener {
        boolean onItemKey(View v, int keyCode, KeyEvent event);
    }

}
