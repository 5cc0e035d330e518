/*
 * Holds one launchable app entry: its package name, label, activity name and icon, plus a
 * delete-mode flag for the list that shows it. The four-argument constructor fills the fields, or
 * the no-argument one leaves the defaults for the setters to fill one at a time.
 */
package com.daltator.info;

import android.graphics.drawable.Drawable;

public class AppInfo {

	private String mPackageName = "";
	private String mLabelName = "";
	private String mActivityName = "";
	private Drawable mIcon = null;
	/**
	 * Starts false in both constructors; only setDelMode changes it.
	 */
	private boolean mIsDeleteMode = false;
	
	public AppInfo(){}
	
	public AppInfo(String pkgName, String labelName, String activityName, Drawable icon){
		mPackageName = pkgName;
		mLabelName = labelName;
		mActivityName = activityName;
		mIcon = icon;
	}
	
	public String getPackageName(){
		return mPackageName;
	}
	
	public String getLabelName(){
		return mLabelName;
	}
	
	public String getActivityName(){
		return mActivityName;
	}
	
	public Drawable getIcon(){
		return mIcon;
	}
	
	public boolean getDelMode(){
		return mIsDeleteMode;
	}
	
	public void setPackageName(String pkgName) {
		this.mPackageName = pkgName;
	}

	public void setLabelName(String labelName) {
		this.mLabelName = labelName;
	}

	public void setActivityName(String activityName) {
		this.mActivityName = activityName;
	}

	public void setIcon(Drawable icon) {
		this.mIcon = icon;
	}
	
	public void setDelMode(boolean delMode){
		this.mIsDeleteMode = delMode;
	}
	
}
