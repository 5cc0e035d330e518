/*
 * Shows SMS messages as chat-style rows, each with a receive half and a send half from
 * sms_list_row. getView inflates a new row and keeps references to both halves in an SmsHolder
 * tag. It fills only the half chosen by the message type and hides the other. In delete mode the
 * chosen half shows its delete-mode bar in place of the body text. Otherwise the body is shown and
 * the half gets a gray background.
 */
package com.daltator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.ezlauncher.lite.R;
import com.daltator.info.SmsInfo;

import java.util.ArrayList;

public class SmsListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SmsInfo> mSmsList;

	public SmsListAdapter(Context context, ArrayList<SmsInfo> smsList){
		mContext = context;
		mSmsList = smsList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return (mSmsList == null) ? 0 : mSmsList.size();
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
        View v = mInflater.inflate(R.layout.sms_list_row, null);

        SmsHolder holder = new SmsHolder();

        holder.mRlSmsRow = (RelativeLayout) v.findViewById(R.id.rl_sms_list);
        holder.mRlRecv = (RelativeLayout) v.findViewById(R.id.rl_recv);
        holder.mRlSend = (RelativeLayout) v.findViewById(R.id.rl_send);
        
        holder.mIvMessageIconRecv = (ImageView) v.findViewById(R.id.row_sms_icon_recv);
        holder.mIvMessageIconSend = (ImageView) v.findViewById(R.id.row_sms_icon_send);
        holder.mSmsDateRecv = (TextView) v.findViewById(R.id.row_sms_date_recv);
        holder.mSmsDateSend = (TextView) v.findViewById(R.id.row_sms_date_send);
        
        holder.mSmsRecv = (TextView) v.findViewById(R.id.row_sms_recv);
        holder.mSmsSend = (TextView) v.findViewById(R.id.row_sms_send);
        
        holder.mLlDeleteModeRecv = (LinearLayout) v.findViewById(R.id.sms_recv_delete_mode);
        holder.mLlDeleteModeSend = (LinearLayout) v.findViewById(R.id.sms_send_delete_mode);
        
        v.setTag(holder);

        // position indexes mSmsList directly and must be below getCount.
        SmsInfo info = mSmsList.get(position);

        // Type 1 uses the receive half, with the icon_messege_others icon, the date and the body,
        // and hides the send half.
        if(info.getType() == 1){
        	holder.mIvMessageIconRecv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_messege_others));
        	holder.mSmsDateRecv.setText(info.getDate());
        	holder.mSmsRecv.setText(info.getBody());

        	holder.mRlSend.setVisibility(View.GONE);
        	// Delete mode swaps the body for the delete bar, while the date and icon stay visible.
        	if(info.getDeleteMode()){
        		holder.mLlDeleteModeRecv.setVisibility(View.VISIBLE);
        		holder.mSmsRecv.setVisibility(View.GONE);
        	} else {
        		holder.mSmsRecv.setVisibility(View.VISIBLE);
        		holder.mLlDeleteModeRecv.setVisibility(View.GONE);
        		
				// Received messages get a gray background outside delete mode and sent ones get
				// dark gray, so the two sides look different.
				holder.mRlRecv.setBackgroundColor(Color.GRAY);
        	}
        } else if(info.getType() == 2){
        	// Type 2 mirrors the type 1 branch on the send half with icon_messege_me. Any other
        	// type fills neither half, so both stay as the layout defines them and show no text
        	// from the message.
        	holder.mIvMessageIconSend.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_messege_me));
        	holder.mSmsDateSend.setText(info.getDate());
        	holder.mSmsSend.setText(info.getBody());

        	holder.mRlRecv.setVisibility(View.GONE);
        	if(info.getDeleteMode()){
        		holder.mLlDeleteModeSend.setVisibility(View.VISIBLE);
        		holder.mSmsSend.setVisibility(View.GONE);
        	} else {
        		holder.mSmsSend.setVisibility(View.VISIBLE);
        		holder.mLlDeleteModeSend.setVisibility(View.GONE);
        		
        		holder.mRlSend.setBackgroundColor(Color.DKGRAY);
        	}
        }

        return v;
    }
    
    class SmsHolder {
    	RelativeLayout mRlSmsRow;
    	RelativeLayout mRlRecv;
    	RelativeLayout mRlSend;
    	
    	ImageView mIvMessageIconRecv;
    	ImageView mIvMessageIconSend;
    	TextView mSmsDateRecv;
    	TextView mSmsDateSend;
    	
    	TextView mSmsRecv;
    	TextView mSmsSend;
    	
    	LinearLayout mLlDeleteModeRecv;
    	LinearLayout mLlDeleteModeSend;
    }
}
