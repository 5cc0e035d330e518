/*
 * Shows call log entries as rows with a name, a time and per-row call, SMS, delete and add-contact
 * buttons. Each getView inflates a new call_log_list_row and wires the buttons with listeners that
 * look up the entry by the captured position when clicked. It then fills the text. A delete goes
 * through the content resolver, and only when a row was removed does it drop the entry from the
 * shared list and call notifyDataSetChanged. An entry without a name is looked up in the contacts
 * provider by getContactName.
 */
package com.daltator.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltator.ezlauncher.lite.R;
import com.daltator.info.CallLogInfo;

import java.util.ArrayList;

public class CallLogListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CallLogInfo> mCallLogList;

	public CallLogListAdapter(Context context, ArrayList<CallLogInfo> callLogList){
		this.mContext = context;
		this.mCallLogList = callLogList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return (mCallLogList == null) ? 0 : mCallLogList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.call_log_list_row, null);

        CallLogHolder holder = new CallLogHolder();

        holder.mRlCallLog = (RelativeLayout) v.findViewById(R.id.rl_call_log);
        holder.mTvName = (TextView) v.findViewById(R.id.row_call_log_name);
        holder.mTvTime = (TextView) v.findViewById(R.id.row_call_log_time);
        holder.mDeleteMode = (LinearLayout) v.findViewById(R.id.delete_mode);

        holder.mBtnCall = (Button) v.findViewById(R.id.row_call_log_call);
        holder.mBtnSms = (Button) v.findViewById(R.id.row_call_log_sms);
        holder.mBtnDelete = (Button) v.findViewById(R.id.row_call_log_delete);
        holder.mBtnAddContact = (Button) v.findViewById(R.id.row_call_log_add_contact);
        
        holder.mBtnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // ACTION_CALL places the call directly, and FLAG_ACTIVITY_NEW_TASK lets this start
                // from a Context that need not be an Activity.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mCallLogList.get(position).getNumber()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
			}
		});
        
        holder.mBtnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The SMS button only shows a toast with the number and sends nothing.
                Toast.makeText(mContext, "sms : " + mCallLogList.get(position).getNumber(), Toast.LENGTH_SHORT).show();
			}
		});
        
        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The call log row is chosen by the entry's id in the _id column. If the provider
				// deletes nothing, the list and the view stay as they are.
				int rowAffected =
						mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id =" +
															 mCallLogList.get(position).getId(), null);
				if(rowAffected > 0){
					// After the removal, notifyDataSetChanged rebuilds the rows, so later entries
					// move up one index and get new listeners with their new positions.
					mCallLogList.remove(position);
					notifyDataSetChanged();
				}
			}
		});
        
        holder.mBtnAddContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String number = mCallLogList.get(position).getNumber();
				Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

				Bundle bundle = new Bundle();
				// The number goes in the PHONE extra, so the insert screen opens with it filled
				// in.
				bundle.putString(ContactsContract.Intents.Insert.PHONE, number);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
        
        v.setTag(holder);

        CallLogInfo info = mCallLogList.get(position);
        String name = info.getName();
        
        // In delete mode the delete_mode bar is shown and the stored name is used as is, even if
        // empty, with no contact lookup.
        if(info.getDeleteMode()){
        	holder.mDeleteMode.setVisibility(View.VISIBLE);
        } else {
        	holder.mDeleteMode.setVisibility(View.GONE);
        	
        	if(name == null || name.length() == 0){
        		// Example: a nameless entry whose number matches no contact gets "" here, so the
        		// number is shown and add-contact is made visible. This is the only place the
        		// button is set visible. If the query returns no cursor, the number itself comes
        		// back and the button is not touched.
        		name = getContactName(info.getNumber());
            	if(name.length() <= 0){
            		name = info.getNumber();
            		
            		holder.mBtnAddContact.setVisibility(View.VISIBLE);
            	}
        	}
        }
        
        // Entries of call log type "3" get the name drawn in the bg_delete color, and other types
        // keep the layout's color.
        if(info.getCallLogType().equals("3")){
        	holder.mTvName.setTextColor(mContext.getResources().getColor(R.color.bg_delete));
        }
        
        holder.mTvName.setText(name);
        holder.mTvTime.setText(info.getTime());

        return v;
    }
    
    class CallLogHolder {
    	RelativeLayout mRlCallLog;
    	TextView mTvName;
    	TextView mTvTime;
    	LinearLayout mDeleteMode;
    	
    	Button mBtnCall;
    	Button mBtnSms;
    	Button mBtnDelete;
    	Button mBtnAddContact;
    }
    
    // Returns the contact name for the number, "" if none matches, or the number itself if the row can't be read
    private String getContactName(String number){
    	String name = number;
    	Uri personUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    	String searchSql = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
    	// NUMBER is compared with the formatted form of the number, so only contacts stored in
    	// exactly that form match.
    	String[] searchArgs = { PhoneNumberUtils.formatNumber(number) };
     
    	// Get PeopleNumber Phone Info
    	Cursor cursor = mContext.getContentResolver().query(personUri, null, searchSql, searchArgs, null);
    	if (cursor != null && cursor.getCount() <= 0) {
    	    cursor.close();
    	    name = "";
    	} else if (cursor != null) {
    	    // If the first row can't be reached, name stays as the number passed in.
    	    if (cursor.moveToFirst()) {
    	        name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    	    }
    	    cursor.close();
    	}
    	return name;
    }
}
