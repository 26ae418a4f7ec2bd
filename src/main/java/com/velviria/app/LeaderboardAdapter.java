/*
 * Binds a list of leaderboard rows to RecyclerView items, each showing a place, name, score and
 * avatar. The adapter holds the caller's list by reference, so later changes to that list appear
 * only after the caller notifies the adapter. A row whose device matches the one stored in Coins
 * is drawn in a highlight colour. Avatars come either from a local drawable looked up by name or,
 * when the row has a Facebook id, from Glide loading the avatar value.
 */
package com.velviria.app;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Coins coins;
    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    private List<LeaderboardData> feedItems = new ArrayList<>();

    LeaderboardAdapter(Context context, List<LeaderboardData> feedItems, Coins coins) {
        this.context = context;
        this.feedItems = feedItems;
        this.coins = coins;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LeaderboardData data = getData(position);
        // Only type 0 occurs, because getItemViewType always returns it.
        switch (holder.getItemViewType()) {
            case 0:
                final MyViewHolder myHolder = (MyViewHolder) holder;
                myHolder.placeText.setText(data.getPlace());
                myHolder.nameText.setText(data.getName());
                myHolder.scoreText.setText(data.getScore());
                // Objects.equals accepts nulls, so a row is also highlighted when both its device
                // and the stored device are null.
                if (Objects.equals(data.getDevice(), coins.getDevice())) {
                    myHolder.scoreText.setTextColor(Color.parseColor("#00adee"));
                    myHolder.nameText.setTextColor(Color.parseColor("#00adee"));
                    myHolder.placeText.setTextColor(Color.parseColor("#00adee"));
                }
                else {
                    myHolder.scoreText.setTextColor(Color.parseColor("#737375"));
                    myHolder.nameText.setTextColor(Color.parseColor("#737375"));
                    myHolder.placeText.setTextColor(Color.parseColor("#737375"));
                }
                if (data.getFacebook() == null){
                    // Cancels any Glide load still pending on this recycled view, so a late bitmap
                    // from an earlier row cannot replace the local drawable set below.
                    Glide.clear(myHolder.avatarImage);
                    myHolder.avatarImage.setImageDrawable(null);
                    // An empty avatar leaves the image cleared. Otherwise the lowercased string is
                    // resolved as a drawable name in this package.
                    if (!data.getAvatar().equals("")) {
                        int image = context.getResources().getIdentifier(data.getAvatar().toLowerCase(), "drawable", context.getPackageName());
                        myHolder.avatarImage.setImageResource(image);
                    }
                }
                else{
                    // With a Facebook id present, the avatar string is passed to Glide as the load
                    // source and decoded as a bitmap.
                    Glide.with(context).load(data.getAvatar()).asBitmap().into(myHolder.avatarImage);
                }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private LeaderboardData getData(int position) {
        return feedItems.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType){
            case 0:
                v = inflater.inflate(R.layout.row_leaderboard, parent, false);
                holder = new MyViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView placeText;
        TextView nameText;
        TextView scoreText;
        ImageView avatarImage;

        MyViewHolder(View itemView) {
            super(itemView);
            placeText = itemView.findViewById(R.id.place_text);
            nameText = itemView.findViewById(R.id.name_text);
            scoreText = itemView.findViewById(R.id.score_text);
            avatarImage = itemView.findViewById(R.id.avatar_image);
        }


    }}
