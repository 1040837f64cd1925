/*
 * Binds up to four VideoItems into rows inflated from activity_recycler_recomment_video_item and
 * reports taps through VideoAdapter.VideoSelectListener. The item count is fixed rather than taken
 * from the list, so positions 0 to 3 are always bound against whatever list was passed in. The
 * list is kept by reference, and a listener is optional; taps before one is set are ignored.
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

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
    /**
     * The empty default is replaced by the constructor argument, which is stored without copying.
     */
    private List<VideoItem> items = new ArrayList<>();
    private VideoAdapter.VideoSelectListener itemClickListener;

    public RecommendAdapter(List<VideoItem> items ) {
        this.items = items;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_recycler_recomment_video_item, parent, false);
        RecommendViewHolder viewHolder = new RecommendViewHolder(view);
        return viewHolder;
    }

    // Always shows a fixed number of recommendations
    @Override
    public int getItemCount() {
        // Positions 0 to 3 are bound with items.get, so the list passed in must hold at least four
        // entries; entries past the fourth are never shown.
        return 4;
    }

    /**
     * Replaces any earlier listener; null turns tap reporting off.
     */
    public void setOnItemClickListener(VideoAdapter.VideoSelectListener videoSelectListener) {
        this.itemClickListener = videoSelectListener;
    }

    /**
     * The click handler passes the item's link to the listener.
     */
    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).title);
        // Picasso fills the thumbnail asynchronously over the no_image background set by the
        // holder.
        Picasso.get().load(items.get(position).thumbnail).into(holder.thumbView);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( itemClickListener != null) {
                    // position is the value captured when this row was last bound.
                    itemClickListener.onVideoSelected(items.get(position).link);
                }
            }
        });
    }

    /**
     * Caches the row's views once per inflated row for reuse across binds.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbView;
        ConstraintLayout itemLayout;

        public RecommendViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.video_title);

            thumbView = itemView.findViewById(R.id.image_thumb);
            thumbView.setBackgroundResource(R.drawable.no_image);

            itemLayout = itemView.findViewById(R.id.line);
        }
    }
}
