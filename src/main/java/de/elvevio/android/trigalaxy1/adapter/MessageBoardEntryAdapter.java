/*
 * Renders message board rows with the author's name, creation time, message text and avatar.
 * Messages come from the constructor or setMessages, and every row carries its MessageBoardEntry
 * as a tag. The message text takes tintColor, which stays 0 until setTintColor is called; as an
 * ARGB color int, 0 is fully transparent.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.MessageBoardEntry;
import de.elvevio.android.trigalaxy1.screen.UserVisualizer;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageBoardEntryAdapter extends ArrayAdapter<MessageBoardEntry> {
	
    private List<MessageBoardEntry> messages = new ArrayList<MessageBoardEntry>();
    private Context mContext;
    private int tintColor;

    public MessageBoardEntryAdapter(Context c, int textViewResourceId) {
    	super(c, textViewResourceId);
        mContext = c;
    }
    public MessageBoardEntryAdapter(Context c, int textViewResourceId, List<MessageBoardEntry> pMessages) {
    	super(c, textViewResourceId);
        mContext = c;
        messages = pMessages;
    }

    /**
     * A null message list counts as zero rows.
     */
    @Override
    public int getCount() {
        return (messages != null ? messages.size():0);
    }

    /**
     * Null only for a null or empty list; otherwise List.get, which throws for an out-of-range
     * position.
     */
    @Override
    public MessageBoardEntry getItem(int position) {
    	if(messages!=null && !messages.isEmpty())
    		return messages.get(position);
    	else
    		return null;
    	
    }

    //
    // create or reuse a row view for each message referenced by the Adapter
    //
    public View getView(int position, View pConvertView, ViewGroup parent) {
    	
    	View v = new View(mContext);
    		
    	if(pConvertView == null){
	    	LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    	v = vi.inflate(R.layout.item_messageboard_entry, null);
     	}else {
     		v = pConvertView;
     	}
    
    	MessageBoardEntry message = messages.get(position);
    	
    	TextView tv = (TextView) v.findViewById(R.id.username);
    	tv.setText(message.getUserName());
    	
    	TextView tvMessageDate = (TextView) v.findViewById(R.id.messageDate);
    	// The creation date is formatted with the pattern year-month-day followed by hours and
    	// minutes, using HH, which in date patterns means the 24-hour clock.
    	tvMessageDate.setText(CommonUtil.dateToString(message.getCreationDate(),"yyyy-MM-dd HH:mm"));
    	    	
    	TextView tvMessageText = (TextView) v.findViewById(R.id.messageText);
    	// The color is read when the row is bound, so a later setTintColor reaches each row when
    	// it is next bound.
    	tvMessageText.setTextColor(tintColor);
    	tvMessageText.setText(message.getMessageText());
    	
    	ImageView ivUserAvatar = (ImageView) v.findViewById(R.id.userAvatar);
		// The avatar is resolved by resource name in this app's package. getIdentifier returns 0
		// when the name is not found, and the avatar image is then cleared.
		String avatarId = UserVisualizer.getAvatarDrawableIdentifier(message.getUserAvatarType());
		int avatarDrawableId = mContext.getResources().getIdentifier(avatarId, "drawable", mContext.getPackageName());
		if(avatarDrawableId>0){
			ivUserAvatar.setImageDrawable(mContext.getResources().getDrawable(avatarDrawableId));
		}else{
			ivUserAvatar.setImageDrawable(null);
		}
    	
    	// The tag under TAGKEY_MESSAGE_POSITION holds the MessageBoardEntry object, not an index,
    	// so readers must cast it to MessageBoardEntry.
    	v.setTag(R.id.TAGKEY_MESSAGE_POSITION,message);
    	
    	return v;
    }



	/**
	 * @return the messages
	 */
	public List<MessageBoardEntry> getMessages() {
		return messages;
	}

	/**
	 * @param pMessages the messages to set
	 */
	public void setMessages(List<MessageBoardEntry> pMessages) {
		// Replaces the reference without copying and without notifying the list view.
		this.messages = pMessages;
	}

	/**
	 * @param tintColor the tintColor to set
	 */
	public void setTintColor(int tintColor) {
		// Takes an ARGB color int that becomes the message text color on rows bound afterwards.
		this.tintColor = tintColor;
	}
    
}
