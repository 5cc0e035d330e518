/*
 * Shows contacts as rows with a name, a number and call, SMS, delete and star controls. Each
 * getView inflates a new contacts_list_row and attaches listeners that read the entry at the
 * captured position when clicked. It then sets the star checkbox, the text and the delete-mode bar
 * from that entry. Deleting goes to the raw contacts table by the entry's id, and starring goes
 * through updateStarred. Both change the shared list and call notifyDataSetChanged, so the rows
 * are rebuilt from it.
 */
package com.daltator.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltator.ezlauncher.lite.ContactsMainActivity;
import com.daltator.ezlauncher.lite.R;
import com.daltator.info.ContactsInfo;

import java.util.ArrayList;

public class ContactsListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ContactsInfo> mContactsList;

	public ContactsListAdapter(Context context, ArrayList<ContactsInfo> contactsList){
		this.mContext = context;
		this.mContactsList = contactsList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return (mContactsList == null) ? 0 : mContactsList.size();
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
        View v = mInflater.inflate(R.layout.contacts_list_row, null);

        ContactsHolder holder = new ContactsHolder();

        holder.mRlContactsRow = (RelativeLayout) v.findViewById(R.id.rl_contacts_row);
        holder.mTvName = (TextView) v.findViewById(R.id.row_contacts_name);
        holder.mTvNumber = (TextView) v.findViewById(R.id.row_contacts_number);
        holder.mDeleteMode = (LinearLayout) v.findViewById(R.id.delete_mode);

        holder.mBtnCall = (Button) v.findViewById(R.id.row_contacts_call);
        holder.mBtnSms = (Button) v.findViewById(R.id.row_contacts_sms);
        holder.mBtnDelete = (Button) v.findViewById(R.id.row_contacts_delete);
        holder.mBtnStarred = (CheckBox) v.findViewById(R.id.row_contacts_starred);
        
        holder.mBtnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Calls the number directly, and the new-task flag lets this start from a
                // non-Activity context.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContactsList.get(position).getNumber()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
			}
		});
        
        holder.mBtnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Only a toast with the number is shown, and no message is sent.
                Toast.makeText(mContext, "sms : " + mContactsList.get(position).getNumber(), Toast.LENGTH_SHORT).show();
			}
		});
        
        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes from RawContacts where _id equals the entry's id. The local entry is
				// removed only if the provider reports at least one deleted row.
				int rowAffected = 
						mContext.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id =" +
																  mContactsList.get(position).getId(), null);
				if(rowAffected > 0){
					mContactsList.remove(position);
					notifyDataSetChanged();
				}
			}
		});
        
        holder.mBtnStarred.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current isStarred value is passed in, so updateStarred writes and stores its
				// opposite. notifyDataSetChanged then redraws the rows so the checkbox matches the
				// flipped value.
				updateStarred(mContactsList.get(position).getName(),
						mContactsList.get(position).isStarred(), position);
				notifyDataSetChanged();
			}
		});
        
        v.setTag(holder);
        
        // No starring on the group contact pages
        if(ContactsMainActivity.FLAG_CURRENT_PAGE == 2 ||
        		ContactsMainActivity.FLAG_CURRENT_PAGE == 6){
        	holder.mBtnStarred.setVisibility(View.GONE);
        }
        
        // The checkbox is set from the entry on every getView, so after a redraw it shows the
        // stored state rather than only the click's own toggle.
        if(mContactsList.get(position).isStarred()){
        	holder.mBtnStarred.setChecked(true);
        } else {
        	holder.mBtnStarred.setChecked(false);
        }

        ContactsInfo info = mContactsList.get(position);

        holder.mTvName.setText(info.getName());
        holder.mTvNumber.setText(info.getNumber());
        
        // The delete_mode bar follows the entry's flag, and the name and number are set in either
        // case.
        if(info.getDeleteMode()){
        	holder.mDeleteMode.setVisibility(View.VISIBLE);
        } else {
        	holder.mDeleteMode.setVisibility(View.GONE);
        }

        return v;
    }
    
    class ContactsHolder {
    	RelativeLayout mRlContactsRow;
    	TextView mTvName;
    	TextView mTvNumber;
    	LinearLayout mDeleteMode;
    	
    	Button mBtnCall;
    	Button mBtnSms;
    	Button mBtnDelete;
    	CheckBox mBtnStarred;
    }
    
    /**
     * isStarred is the current starred state, and the opposite value is written. Matching is by
     * DISPLAY_NAME, so every contact with that name changes. The local entry flips even if nothing
     * matched.
     */
    private void updateStarred(String name, boolean isStarred, int position){
		ContentValues values = new ContentValues();
		String[] whereArgs = { name };
		// Example: when isStarred is true, STARRED is written as 0 and the entry becomes false.
		// When it is false, 1 is written and the entry becomes true.
		if(isStarred){
			values.put(ContactsContract.Contacts.STARRED, 0);
			
			mContactsList.get(position).setStarred(false);
		} else {
			values.put(ContactsContract.Contacts.STARRED, 1);
			
			mContactsList.get(position).setStarred(true);
		}
		mContext.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts.DISPLAY_NAME + "= ?", whereArgs);
    }
}
