/*
 * Feeds a RecyclerView grid of square photo cells from a caller-owned list of UpPhoto entries.
 * Each holder chooses what to draw from the photo address. An "add_" entry shows either a progress
 * wheel or one bundled app image, depending on its state. A "temp_" entry shows its address
 * without that marker, under a visible wheel. Any other entry loads a local file or else a small
 * remote picture for the current user. The list is shared by reference, so addItem and remove only
 * post notices and callers edit the list from getItems first.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.UpPhoto;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.Logger;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Adapter> {

    /**
     * Side of each square cell in pixels, used as both width and height in every holder.
     */
    private int width;
    /**
     * Id of the current user, read once at construction and used to build remote photo URLs.
     */
    private String userId;
    private Context context;
    private OnPhotoItemClick onPhotoItemClick;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied; getItems hands out this same list.
     */
    private ArrayList<UpPhoto> upPhotos;

    public PhotoAdapter(Context context, ArrayList<UpPhoto> upPhotos, int width) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.width = width;
        this.upPhotos = upPhotos;
        this.userId = AppCache.instance().getCurUser().getUid();
    }

    /**
     * Only posts an insertion notice for the position. The caller must already have changed the
     * backing list so that the count stays consistent with it.
     */
    public void addItem(int position) {
        notifyItemInserted(position);
    }

    /**
     * Indexes the list directly, so a position outside 0..size-1 throws.
     */
    public UpPhoto getItem(int position) {
        return upPhotos.get(position);
    }

    @Override
    public int getItemCount() {
        return this.upPhotos.size();
    }

    /**
     * Returns the live list; after changing it, call addItem, remove, refresh or setData so the
     * grid matches.
     */
    public ArrayList<UpPhoto> getItems() {
        return upPhotos;
    }

    @Override
    public void onBindViewHolder(Adapter adapter, int i) {
        adapter.build(upPhotos.get(i));
    }

    @Override
    public Adapter onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = layoutInflater.inflate(R.layout.item_edit_photo_grid, viewGroup, false);
        // The holder keeps the listener that is current at this moment, so holders created before
        // setOnItemClickListener keep the older one.
        return new Adapter(view, onPhotoItemClick);
    }

    /**
     * Posts one change notice per index instead of a full data-set change, so every cell rebinds
     * through build; an empty list posts nothing.
     */
    public void refresh() {
        for (int i = 0; i < upPhotos.size(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Like addItem, this only notifies; the element must already be gone from the list.
     */
    public void remove(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Replaces the list reference and rebinds every cell.
     */
    public void setData(ArrayList<UpPhoto> upPhotos) {
        this.upPhotos = upPhotos;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnPhotoItemClick onPhotoItemClick) {
        this.onPhotoItemClick = onPhotoItemClick;
    }

    public interface OnPhotoItemClick {
        void onItemClick(View view, int position);
    }

    class Adapter extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private ProgressWheel progressBar;

        public Adapter(View view, final OnPhotoItemClick onPhotoItemClick) {
            super(view);
            image = (SimpleDraweeView) view.findViewById(R.id.item_img);
            progressBar = (ProgressWheel) view.findViewById(R.id.pb_head);
            // Forces every cell to a width-by-width square.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the holder's position at the time of the click, so the index follows
                    // inserts and removals made after binding.
                    onPhotoItemClick.onItemClick(v, getPosition());
                }
            });
        }

        void build(UpPhoto upPhoto) {
            Logger.log(" build  " + upPhoto.getState() + "  " + upPhoto.getPhotoAddress());
            // For entries marked "add_", state 0 shows only the wheel and any other state shows
            // only the image.
            if (upPhoto.getPhotoAddress().startsWith("add_")) {
                progressBar.setVisibility(upPhoto.getState() == 0 ? View.VISIBLE : View.GONE);
                if (upPhoto.getState() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
                image.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837733"));
            } else if (upPhoto.getPhotoAddress().startsWith("temp_")) {
                progressBar.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                image.setImageURI(Uri.parse(upPhoto.getPhotoAddress().replace("temp_", "")));
            } else {
                progressBar.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                if (ToolUtils.isEmpty(upPhoto.getLocalAddress())) {
                    image.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(userId, upPhoto.getPhotoAddress(), PhotoType.Type.SMALL)));
                } else {
                    image.setImageURI(Uri.parse("file://" + upPhoto.getLocalAddress()));
                }
            }
        }
    }
}
