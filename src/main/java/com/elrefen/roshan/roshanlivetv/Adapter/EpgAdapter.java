/*
 * Displays a list of EPG entries as focusable rows of start time, title and end time, inflated
 * from the fixed listitem_epgs layout. Focus changes on any row are passed straight to a single
 * listener the owner supplies through setFocusChangeListener, so the owner decides what a focused
 * row does or how it looks.
 */
package com.elrefen.roshan.roshanlivetv.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrefen.roshan.roshanlivetv.R;
import com.elrefen.roshan.roshanlivetv.Utils.EPG;

import java.util.ArrayList;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as given and read on every count and bind.
     */
    private ArrayList<EPG> mEPGs;
    private OnFocusChangeListener focusChangeListener;

    // data is passed into the constructor
    public EpgAdapter(Context context, ArrayList<EPG> epgs) {
        this.mInflater = LayoutInflater.from(context);
        this.mEPGs = epgs;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.listitem_epgs, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only text is rebound, so a reused holder keeps the focus listener set up in its
        // constructor.
        holder.setData(getItem(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mEPGs.size();
    }

    private EPG getItem(int id) {
        return mEPGs.get(id);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView startTime;
        private TextView programName;
        private TextView endTime;
        private LinearLayout listitem_epg;

        ViewHolder(View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.startTime);
            programName = itemView.findViewById(R.id.programName);
            endTime = itemView.findViewById(R.id.endTime);
            listitem_epg = itemView.findViewById(R.id.listitem_epg);

            listitem_epg.setFocusable(true);
            listitem_epg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Forwarded without a null check, so setFocusChangeListener must be called
                    // before any row can gain focus.
                    focusChangeListener.onFocusChange(view, hasFocus);
                }
            });

        }

        /**
         * Each field is overwritten on every bind, so no text from a previously shown entry is
         * left on a reused row.
         */
        public void setData(EPG epg) {
            startTime.setText(epg.getStartTime());
            programName.setText(epg.getTitle());
            endTime.setText(epg.getEndTime());

        }
    }

    public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    // parent activity will implement this method to respond to focus changes
    public interface OnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
