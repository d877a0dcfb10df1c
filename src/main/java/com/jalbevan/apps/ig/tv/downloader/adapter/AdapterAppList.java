/*
 * Binds a list of ModelAppList entries to RecyclerView rows. Each row shows an app icon, a
 * download icon, a title and a description. Tapping the row's play-background area passes that
 * entry's store link to Utility.rateAppDynamic. Images load through Glide only when the entry has
 * a non-empty URL, so a row with none keeps the blank set during binding.
 */
package com.jalbevan.apps.ig.tv.downloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbevan.apps.ig.tv.downloader.R;
import com.jalbevan.apps.ig.tv.downloader.model.ModelAppList;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;

import java.util.ArrayList;

public class AdapterAppList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The caller's list is held by reference. Later changes to it reach the screen only once the
     * adapter is notified.
     */
    ArrayList<ModelAppList> appList;

    public AdapterAppList(Context context, ArrayList<ModelAppList> list) {
        this.context = context;
        this.appList = list;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Declared final so the click listener set below captures this row's entry. Because each
        // bind installs a new listener, a recycled holder opens the link of the item it now shows.
        final ModelAppList item = appList.get(position);
        // Holders are recycled. Cancelling the previous row's loads and clearing both images first
        // stops its picture from showing while Glide loads, or arriving when this item has no URL.
        Glide.clear(myViewHolder.appIconView);
        Glide.clear(myViewHolder.downloadIconView);
        myViewHolder.appIconView.setImageResource(0);
        myViewHolder.downloadIconView.setImageResource(0);
        // The clickable background is set again on every bind, along with the listener, instead of
        // once in the holder.
        myViewHolder.playBackgroundLayout.setBackgroundResource(Utility.getClickableBG(context));
        myViewHolder.playBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.rateAppDynamic(context, item.getStoreLink());
            }
        });
        // A null or empty icon URL is skipped, which leaves the view with the blank image from the
        // reset above.
        if (!TextUtils.isEmpty(item.getAppIcon())) {
            // set image
            Glide.with(context).load(item.getAppIcon()).into(myViewHolder.appIconView);

        }

        if (!TextUtils.isEmpty(item.getDownloadIcon())) {
            // set image
            Glide.with(context).load(item.getDownloadIcon()).into(myViewHolder.downloadIconView);

        }
        myViewHolder.titleText.setText(item.getTitle());

        myViewHolder.descText.setText(item.getDesc());


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params can be resolved.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_app_list, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Looks up the five row views once, when the holder is created, so that each bind only fills
     * them in.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView appIconView, downloadIconView;
        View playBackgroundLayout;
        TextView titleText, descText;


        public MyViewHolder(View itemView) {
            super(itemView);

            appIconView = itemView.findViewById(R.id.imgAppIconHeader);
            titleText = itemView.findViewById(R.id.txtTitleBanner);
            descText = itemView.findViewById(R.id.txtDescBanner);
            downloadIconView = itemView.findViewById(R.id.imgDownloadIconBanner);
            playBackgroundLayout = itemView.findViewById(R.id.layoutBntPlayBg);

        }
    }


}
