/*
 * Turns a list of Quest objects into rows of the item_quest layout, showing name, description,
 * icon and reward text, with name, description and reward text taken from QuestVisualizer. Quests
 * whose status is RETURN_ITEM pass that status as a suffix, so a different name and description
 * can be shown. Text takes the global tint from UIManager. Every quest whose type does not start
 * with STORY gets a cancel icon wired to the abort listener. That listener must be set before rows
 * are drawn.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.ui.QuestVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QuestEntryAdapter extends ArrayAdapter<Quest> {

	private Context mContext;
	private List<Quest> data = new ArrayList<Quest>();
	private View.OnClickListener abortQuestListener;
	public QuestEntryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
        mContext = context;
	}

	public QuestEntryAdapter(Context context, int layoutResourceId, List<Quest> data) {
		super(context, layoutResourceId);
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data!=null ? data.size() : 0;
	}
	
	public void setAbortQuestListener(View.OnClickListener abortQuestListener) {
		this.abortQuestListener = abortQuestListener;
	}


	@Override
    public Quest getItem(int position) {
	    // Returns null for a null or empty list; otherwise an out-of-range position makes List.get
	    // throw.
	    return data!=null && !data.isEmpty() ? data.get(position) : null;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		row = new View(mContext);
		// Inflates a new row only when there is no recycled view to reuse.
		if (convertView == null) {			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_quest, null); 								
		}
		else 
			row = convertView;
		
		Quest currentQuest = data.get(position);
        String suffix="";
		// StringUtils.equals is null-safe, so a missing status leaves the suffix empty; only the
		// exact value RETURN_ITEM is passed on.
		if ( StringUtils.equals("RETURN_ITEM", currentQuest.get("status"))) {
            suffix = currentQuest.get("status");
        }

		((TextView)row.findViewById(R.id.text)).setText(QuestVisualizer.getQuestName(currentQuest.getType(),suffix));
		((TextView)row.findViewById(R.id.text)).setTextColor(UIManager.getTintColor());
		((TextView)row.findViewById(R.id.descr)).setText(QuestVisualizer.getQuestDescription(currentQuest, suffix));
		((TextView)row.findViewById(R.id.descr)).setTextColor(UIManager.getTintColor());
		((ImageView)row.findViewById(R.id.image)).setImageResource(QuestVisualizer.getQuestIcon(currentQuest.getType()));
		
		((TextView)row.findViewById(R.id.reward)).setText(QuestVisualizer.getRewardDescription(currentQuest));
		((TextView)row.findViewById(R.id.reward)).setTextColor(UIManager.getTintColor());
		
		ImageView img = (ImageView) row.findViewById(R.id.status);
		// StringUtils.startsWith treats a null type as no match, so such quests get the cancel
		// icon like any non-story quest.
		if (StringUtils.startsWith(currentQuest.get("type"),"STORY")) {			
			// INVISIBLE keeps the icon's space in the layout, so story rows line up with the
			// others.
			img.setVisibility(View.INVISIBLE);
		} else {
			img.setImageResource(R.drawable.cancel);
			img.setVisibility(View.VISIBLE);
			// The quest id on the tag tells the single shared abort listener which quest to abort.
			img.setTag(R.id.TAGKEY_QUEST_ID, currentQuest.getId());
			img.setOnClickListener(abortQuestListener);
		}
		
		((MultiScreenActivity)mContext).setTypefaceByTag(row);
		
		// The row is tagged with its list position, not the Quest object.
		row.setTag(R.id.TAGKEY_QUEST_POSITION, position);
		return row;
	}

	public List<Quest> getData() {
		return data;
	}

	public void setData(List<Quest> data) {
		this.data = data;
	} 
	

	
	
}
