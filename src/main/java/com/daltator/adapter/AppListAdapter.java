/*
 * Shows a list of AppInfo entries as rows with an icon and a label. getCount reports the list
 * size, or zero when the list is null. getView inflates a new app_list_row for each position, tags
 * it with an AppHolder of its views and fills it from the entry at that index. getItem and
 * getItemId return fixed values, so callers read entries straight from the list by position.
 */
package com.daltator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.ezlauncher.lite.R;
import com.daltator.info.AppInfo;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<AppInfo> mAppList;

	public AppListAdapter(Context context, ArrayList<AppInfo> appList){
		this.mContext = context;
		this.mAppList = appList;
		// The inflater is fetched once here and reused by every getView call.
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return (mAppList == null) ? 0 : mAppList.size();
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
        View v = mInflater.inflate(R.layout.app_list_row, null);

        AppHolder holder = new AppHolder();

        holder.mRlAppRow = (RelativeLayout) v.findViewById(R.id.rl_app_list); 
        holder.mAppIcon = (ImageView) v.findViewById(R.id.row_app_icon);
        holder.mAppName = (TextView) v.findViewById(R.id.row_app_name);
        
        v.setTag(holder);

        // position indexes mAppList directly, so it must be below getCount.
        AppInfo info = mAppList.get(position);

        holder.mAppIcon.setBackgroundDrawable(info.getIcon());
        holder.mAppName.setText(info.getLabelName());

        return v;
    }
    
    class AppHolder {
    	RelativeLayout mRlAppRow;
    	ImageView mAppIcon;
    	TextView mAppName;
    }
}
