/*
 * Lists stars in a catalogue, each row showing a classification icon, the name, the time since the
 * last visit and a rounded distance. The star list arrives through the constructor or setData and
 * is read by getCount, getStar and getView. Rows are recycled, and every field is rewritten on
 * each call. Each row view carries its Star as its tag, so code holding only the view can recover
 * the star.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.tools.TimeDisplayUtil;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogueAppEntryAdapter extends ArrayAdapter<Item>{
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
    private List<Star> starList = new ArrayList<Star>();
    private Context mContext;
    private int tintColor;

    public CatalogueAppEntryAdapter(Context pContext, int pTextViewResourceId, List<Star> pStarList) {
    	super(pContext, pTextViewResourceId);
        mContext = pContext;
        starList = pStarList;
    }

    /**
     * The row count follows starList, and a null list counts as zero rows; ArrayAdapter's internal
     * list is not used for the count.
     */
    @Override
    public int getCount() {
        return (starList != null ? starList.size():0);
    }

    /**
     * Null for a null or empty list; otherwise List.get, which throws for an out-of-range
     * position.
     */
    public Star getStar(int position) {
    	if(starList!=null && !starList.isEmpty())
    		return starList.get(position);
    	else
    		return null;
    	
    }

    //
    // create or reuse a row view for each star referenced by the Adapter
    //
    public View getView(int position, View pConvertView, ViewGroup parent) {
    	
    	View v = new View(mContext);
    		
    	if(pConvertView == null){
	    	LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    	v = vi.inflate(R.layout.item_catalogue_entry, null);
     	}else {
     		v = pConvertView;
     	}
    
    	Star star = starList.get(position);
    	
    	ImageView imageStar = (ImageView) v.findViewById(R.id.starIconImage);
    	TextView nameStar = (TextView) v.findViewById(R.id.starName);
    	TextView timeStar = (TextView) v.findViewById(R.id.starLastVisit);
    	TextView distance = (TextView) v.findViewById(R.id.starDistance);
    	imageStar.setImageDrawable(StarVisualizer.getDrawable(star.getClassification()));
    	nameStar.setText(star.getName());
    	timeStar.setText(TimeDisplayUtil.formatTimeSpan(star.getLastVisitSeconds()));
		// Adding 0.5 before the int cast rounds to the nearest whole number: a distance of 12.4
		// becomes 12.9 and truncates to 12, while 12.6 becomes 13.1 and truncates to 13.
		int rndDistance = (int)(NavigationSystem.calcDistanceTo(star)+0.5f);
		String rndDistanceString = Integer.toString(rndDistance);
    	// The number is followed by a space and the R.string.ly text from the app's resources.
    	distance.setText(rndDistanceString + " " + mContext.getResources().getString(R.string.ly));
    	
    	// The Star object itself is stored as the row's untyped tag, replacing whatever a recycled
    	// view carried.
    	v.setTag(star);
    	
    	return v;
    }

    public List<Star> getData(){
    	return this.starList;
    } 
    /**
     * Replaces the reference without copying and without notifying the list view.
     */
    public void setData(List<Star> pStarList){
    	this.starList = pStarList;
    } 
	public void setTintColor(int pTintColor) {
		this.tintColor = pTintColor;
	}
}
