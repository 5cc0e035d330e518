/*
 * Carries one call-log row as the caller builds it: id, name, number, time and type, all fixed at
 * construction, plus a delete-mode flag that can be changed.
 */
package com.daltator.info;

public class CallLogInfo {
	
	private long mCallLogId = -1;
	private String mCallLogName = "";
	private String mContactsNumber = "";
	/**
	 * Time and type are kept as strings exactly as passed in; nothing here parses or formats them.
	 */
	private String mCallLogTime = "";
	private boolean mIsDelMode = false;
	private String mCallLogType = "";
	
	public CallLogInfo(long id, String name, String number
			, String time, String callLogType){
		mCallLogId = id;
		mCallLogName = name;
		mContactsNumber = number;
		mCallLogTime = time;
		mCallLogType = callLogType;
	}
	
	public long getId(){
		return mCallLogId;
	}
	
	public String getName(){
		return mCallLogName;
	}
	
	public String getNumber(){
		return mContactsNumber;
	}
	
	public String getTime(){
		return mCallLogTime;
	}
	
	public boolean getDeleteMode(){
		return mIsDelMode;
	}
	
	public String getCallLogType(){
		return mCallLogType;
	}
	
	public void setDeleteMode(boolean isDelMode){
		this.mIsDelMode = isDelMode;
	}
}
