/*
 * Grid adapter that shows each player's name, photo and favorite checkmark. Tapping a cell flips
 * is_favorite on that PlayerVO and reports it to FavoriteListener. Photos load with Universal
 * Image Loader from player.image, falling back to an image bundled in assets and named by player
 * id. getCount and getView read the adapter's own values field rather than ArrayAdapter's internal
 * list.
 */
package com.dorvovio.wisefans.solarimpulse.players.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.FavoriteListener;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;

import java.util.ArrayList;

/**
 * Class is used to display the players list for choose them as favorite
 */
public class FavoriteAdapter extends ArrayAdapter<PlayerVO> {
    private final Activity activity;
    /**
     * refill swaps only this field; the list given to super stays the constructor's.
     */
    private ArrayList<PlayerVO> values;
    protected ImageLoader imageLoader;
 
    /**
     * Favorite Adapter constructor
     * @param activity
     * @param values
     * @param listener
     */
    public FavoriteAdapter(Activity activity,ArrayList<PlayerVO> values,FavoriteListener listener) {
        super(activity, R.layout.player_favorite_list_item, values);
        this.activity = activity;
        this.values = values;
        this.listener = listener;
        this.imageLoader = ImageLoader.getInstance();
    }
    
    public void refill(ArrayList<PlayerVO> tValues){
        // getView reads this list, and getCount is taken from it too.
        this.values = tValues;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewholder;
    	// The ViewHolder is kept in the view's tag so recycled cells skip the findViewById
    	// lookups.
    	if(convertView==null){
    		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.player_favorite_list_item, parent, false);
            viewholder = new ViewHolder();
            viewholder.image = (ImageView) convertView.findViewById(R.id.img_player);
            viewholder.name = (TextView) convertView.findViewById(R.id.player_name);
            viewholder.selected = (ImageView) convertView.findViewById(R.id.selected);
            convertView.setTag(viewholder);
    	}else{
    		viewholder = (ViewHolder)convertView.getTag();
    	}
    	
        final PlayerVO player = values.get(position);
        viewholder.name.setText(player.popular_name);
        
        final ViewHolder holder = viewholder;
        
        // bg_bio_default is used both while loading and on failure.
        imageLoader.displayImage(player.image, viewholder.image, ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				//Load image bundled in the app assets
				imageLoader.displayImage("assets://player_images/"+player.id+".jpg",holder.image, ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default));
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
        
        // Only a value of exactly 1 shows the checkmark; any other value hides it.
        if(player.is_favorite == 1){
        	viewholder.selected.setVisibility(View.VISIBLE);
        }else{
        	viewholder.selected.setVisibility(View.GONE);
        }
        	
        
        // Set on every bind so a recycled cell acts on the player now shown, not the one it first
        // held.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//update data adapter
				if(player.is_favorite == 1){
					player.is_favorite = 0;
					holder.selected.setVisibility(View.GONE);
				}else{
					player.is_favorite = 1;
					holder.selected.setVisibility(View.VISIBLE);
				}
				// The listener receives the same PlayerVO object held in values, already updated.
				listener.onChange(player);
			}
		});
        
        return convertView;
    }
    
    /**
     * Assigned in the constructor and used by each cell's click handler.
     */
    private FavoriteListener listener;
    
    static class ViewHolder{
    	ImageView image;
    	TextView name;
    	ImageView selected;
    }
}
