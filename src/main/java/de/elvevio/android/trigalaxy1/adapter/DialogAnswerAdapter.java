/*
 * Turns a list of dialog answers into rows of text. For each answer it picks the localized string
 * resource named by the answer's key and falls back to the answer's default text. The list comes
 * from the constructor or setData and drives the count, the items and the views alike. Each row
 * stores its position as a tag, so the answer's index can be read back from the view.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.trigalaxy.npc.model.DialogData;

import java.util.ArrayList;
import java.util.List;

public class DialogAnswerAdapter extends ArrayAdapter<DialogData>{
	
    private List<DialogData> data = new ArrayList<DialogData>();
    private Context mContext;
    
    public DialogAnswerAdapter(Context pContext, int pTextViewResourceId) {
    	super(pContext, pTextViewResourceId);
        mContext = pContext;
    }
    
    public DialogAnswerAdapter(Context pContext, int pTextViewResourceId, List<DialogData> pD) {
    	super(pContext, pTextViewResourceId);
    	data = pD; 	
        mContext = pContext;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (data != null ? data.size():0);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItem(int)
     */
    @Override
	public DialogData getItem(int position) {
    	// Null only for a null or empty list; otherwise List.get, which throws for an out-of-range
    	// position.
    	if(data!=null && !data.isEmpty())
    		return data.get(position);
    	else
    		return null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
    	
    	View v = new View(mContext);
    		
    	if(pConvertView == null){
	    	LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    	v = vi.inflate(R.layout.npc_dialog_answer, null);
     	}else {
     		v = pConvertView;
     	}
    
    	DialogData dd = data.get(pPosition);
    	// getIdentifier returns 0 when no string resource of that name exists in the app's
    	// package. A key with no matching entry keeps the default text, while a matching one is
    	// replaced by the localized string.
    	int stringId = mContext.getResources().getIdentifier(dd.getKey(), "string", TrigalaxyApplication.getInstance().getPackageName());
    	String answerText = dd.getDefaultText();
    	if(stringId>0){
    		answerText = mContext.getString(stringId);
    	}
    	
    	TextView tv = (TextView) v.findViewById(R.id.dialogAnswerText);
    	tv.setText(answerText);
    	
    	// The position is stored as an Integer under TAGKEY_ANSWER_POSITION; the tag is rewritten
    	// on each call, so a recycled view always carries its current position.
    	v.setTag(R.id.TAGKEY_ANSWER_POSITION,pPosition);
    	
    	return v;
    }

    /**
	 * @return the data
	 */
	public List<DialogData> getData() {
		return data;
	}

	/**
	 * @param pData the data to set
	 */
	public void setData(List<DialogData> pData) {
		// Replaces the reference without copying and without notifying the list view.
		this.data = pData;
	}

}
