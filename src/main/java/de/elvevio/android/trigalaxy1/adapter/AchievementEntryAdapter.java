/*
 * Shows a list of achievements, each row giving title, description and a bitmap, with the title
 * colored by whether the current user has earned it. Rows come from the data list given to
 * setData, while the earned set comes from the separate list given to setUserAchievements. Both
 * lists are held by reference and read on every getView call. getView inflates or recycles a row
 * and hands it to fillView, which takes the texts and the bitmap from AchievementVisualizer.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Achievement;
import de.elvevio.android.trigalaxy1.model.UserAchievement;
import de.elvevio.android.trigalaxy1.ui.AchievementVisualizer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AchievementEntryAdapter extends ArrayAdapter<Achievement>{
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
    private List<Achievement> data = new ArrayList<Achievement>();
    private List<UserAchievement> userAchievements;
    private Context mContext;

    public AchievementEntryAdapter(Context c, int textViewResourceId) {
    	super(c, textViewResourceId);
        mContext = c;
    }

    /**
     * Counts come from the data field, not from ArrayAdapter's own list, so entries added through
     * ArrayAdapter.add are not shown; a null list counts as zero rows.
     */
    @Override
    public int getCount() {
        return (data != null ? data.size():0);
    }

    /**
     * Returns null only for a null or empty list; any other position goes straight to List.get,
     * which throws when the position is out of range.
     */
    @Override
    public Achievement getItem(int position) {
    	if(data!=null && !data.isEmpty())
    		return data.get(position);
    	else
    		return null;
    	
    }

    //
    // create or reuse a row view for each item referenced by the Adapter
    //
    public View getView(int position, View pConvertView, ViewGroup parent) {
    	
    	// The placeholder View is replaced in both branches; a recycled view is reused as is,
    	// because fillView overwrites every text, color and image it touches.
    	View v = new View(mContext);
    		
    	if(pConvertView == null){
	    	LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    	v = vi.inflate(R.layout.item_achievement, null);
     	}else {
     		v = pConvertView;
     	}
    
    	Achievement acm = data.get(position);
    	fillView(v,acm);
    	return v;
    }



	public void fillView(View pV, Achievement pAcm) {
		
		String achievementText = AchievementVisualizer.findTitle(pAcm);
		String achievementDescription = AchievementVisualizer.findDescription(pAcm);
		boolean userHasAchievement = userHasAchievement(pAcm);
				
		TextView tvAchievementText = (TextView) pV.findViewById(R.id.text);
		TextView tvAchievementDescription = (TextView) pV.findViewById(R.id.descr);

		tvAchievementDescription.setText(achievementDescription);
		tvAchievementText.setText(achievementText);
		
		// Both branches set a color, so a recycled row never keeps the previous achievement's
		// color: gray when not earned, lblue when earned.
		if(!userHasAchievement) tvAchievementText.setTextColor(mContext.getResources().getColor(R.color.gray));
		else tvAchievementText.setTextColor(mContext.getResources().getColor(R.color.lblue));
		
		ImageView ivAcmImage = (ImageView) pV.findViewById(R.id.image);
		// The earned flag is passed along, so the same achievement yields a different bitmap
		// before and after the user earns it.
		Bitmap img = AchievementVisualizer.createAchievementBitmap(userHasAchievement,pAcm);
		ivAcmImage.setImageBitmap(img);
	}

	/**
	 * Linear scan: earned when any user achievement's achievement id equals this achievement's id,
	 * stopping at the first match. A null or empty user list means not earned, so before
	 * setUserAchievements every row renders gray.
	 */
	private boolean userHasAchievement(Achievement pAcm) {
		boolean userHas = false;
		if(userAchievements==null || userAchievements.isEmpty()) return userHas;
		
		for (UserAchievement userAchievement : userAchievements) {
			if(pAcm.getId() == userAchievement.getAchievementId()){
				userHas = true;
				break;
			}
		}
		return userHas;
	}

    public List<Achievement> getData() {
    	return this.data;
    }
    
    /**
     * Stores the given list itself, not a copy, and does not notify the list view, so a redraw is
     * needed before the new rows appear.
     */
    public void setData(List<Achievement> pData) {
    	this.data = pData;
    }

	public void setUserAchievements(List<UserAchievement> pUserAchievements) {
		this.userAchievements = pUserAchievements;
		
	}

}
