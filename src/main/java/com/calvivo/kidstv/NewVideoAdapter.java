/*
 * Binds each VideoItem's title and thumbnail into single rows inflated from
 * activity_recycler_new_item and reports taps through VideoAdapter.VideoSelectListener. The list
 * passed to the constructor is kept by reference, so the item count follows later changes the
 * caller makes to it. The listener is optional, and taps arriving before one is set are dropped.
 */
package com.calvivo.kidstv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class NewVideoAdapter extends RecyclerView.Adapter<NewVideoAdapter.NewVideoViewHolder> {
    /**
     * The empty default is replaced by the constructor argument, which is stored without copying.
     */
    private List<VideoItem> items = new ArrayList<>();
    private VideoAdapter.VideoSelectListener itemClickListener;

    public NewVideoAdapter(List<VideoItem> items ) {
        this.items = items;
    }

    @Override
    public NewVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_recycler_new_item, parent, false);
        NewVideoViewHolder viewHolder = new NewVideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces any earlier listener; passing null stops tap reporting.
     */
    public void setOnItemClickListener(VideoAdapter.VideoSelectListener videoSelectListener) {
        this.itemClickListener = videoSelectListener;
    }

    /**
     * Sends the item's link to the listener; the position is fixed at bind time.
     */
    @Override
    public void onBindViewHolder(NewVideoViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).title);
        // Picasso loads the thumbnail asynchronously into the view; the no_image background set by
        // the holder stays underneath it.
        Picasso.get().load(items.get(position).thumbnail).into(holder.thumbView);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with no listener set do nothing.
                if( itemClickListener != null) {
                    itemClickListener.onVideoSelected(items.get(position).link);
                }
            }
        });
    }

    /**
     * Looks up the row's views once per inflated row, so binding needs no findViewById.
     */
    public class NewVideoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbView;
        ConstraintLayout itemLayout;

        public NewVideoViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.video_title);

            thumbView = itemView.findViewById(R.id.image_thumb);
            // Placeholder background shown until and beneath the loaded thumbnail.
            thumbView.setBackgroundResource(R.drawable.no_image);

            itemLayout = itemView.findViewById(R.id.line);
        }
    }
}
