/*
 * Shows SMS entries as rows that hold only a name, one row per SmsInfo. getView inflates a new
 * smsbox_list_row, tags it with an SmsboxHolder, sets the name and shows the delete-mode bar only
 * when the entry is in delete mode. getCount is zero for a null list. getItem and getItemId return
 * fixed values, so callers read entries from the list by position.
 */
package com.daltator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.ezlauncher.lite.R;
import com.daltator.info.SmsInfo;

import java.util.ArrayList;

public class SmsboxListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SmsInfo> mSmsboxList;

	public SmsboxListAdapter(Context context, ArrayList<SmsInfo> smsboxList){
		mContext = context;
		mSmsboxList = smsboxList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return (mSmsboxList == null) ? 0 : mSmsboxList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.smsbox_list_row, null);

        SmsboxHolder holder = new SmsboxHolder();

        holder.mRlSmsboxRow = (RelativeLayout) v.findViewById(R.id.rl_smsbox_list);
        holder.mLlDeleteMode = (LinearLayout) v.findViewById(R.id.smsbox_delete_mode);
        holder.mSmsboxName = (TextView) v.findViewById(R.id.row_smsbox_name);
        
        v.setTag(holder);

        // position indexes mSmsboxList directly, so it must be below getCount.
        SmsInfo info = mSmsboxList.get(position);

        holder.mSmsboxName.setText(info.getName());
        
        // The bar's visibility is set in both branches, so each new row reflects the entry's
        // current delete-mode flag.
        if(info.getDeleteMode()){
        	holder.mLlDeleteMode.setVisibility(View.VISIBLE);
        } else {
        	holder.mLlDeleteMode.setVisibility(View.GONE);
        }

        return v;
    }
    
    class SmsboxHolder {
    	RelativeLayout mRlSmsboxRow;
    	LinearLayout mLlDeleteMode;
    	TextView mSmsboxName;
    }
}
