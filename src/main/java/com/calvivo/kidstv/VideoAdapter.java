/*
 * Binds VideoItem titles and thumbnails into grid cells inflated from activity_recycler_view_item
 * and reports taps as links through VideoSelectListener, which the other two adapters also use.
 * The list passed to the constructor is kept by reference, so the fragments can append to it and
 * the count follows. The listener is optional, and taps before one is set are ignored.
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

class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    /**
     * The empty default is replaced by the constructor argument, which is stored without copying.
     */
    private List<VideoItem> items = new ArrayList<>();
    private VideoSelectListener itemClickListener;

    public VideoAdapter(List<VideoItem> items ) {
        this.items = items;
    }

    /**
     * Receives the link of the tapped item, which the fragments play.
     */
    public interface VideoSelectListener {
        void onVideoSelected(String videoLink);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_recycler_view_item, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces any earlier listener; null turns tap reporting off.
     */
    public void setOnItemClickListener(VideoSelectListener videoSelectListener) {
        this.itemClickListener = videoSelectListener;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).title);
        // Picasso loads the thumbnail asynchronously over the no_image background set by the
        // holder.
        Picasso.get().load(items.get(position).thumbnail).into(holder.thumbView);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing.
                if( itemClickListener != null) {
                    // Uses the position captured at bind time to look up the link.
                    itemClickListener.onVideoSelected(items.get(position).link);
                }
            }
        });
    }

    /**
     * Looks up the cell's views once per inflated cell for reuse across binds.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbView;
        ConstraintLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.video_title);

            thumbView = itemView.findViewById(R.id.image_thumb);
            thumbView.setBackgroundResource(R.drawable.no_image);

            itemLayout = itemView.findViewById(R.id.line);
        }
    }
}
