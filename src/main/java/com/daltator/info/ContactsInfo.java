/*
 * Holds one contact's id, name and number, fixed once built, plus two flags that can be changed:
 * starred and delete mode.
 */
package com.daltator.info;

public class ContactsInfo {
	/**
	 * The no-argument constructor leaves these defaults: id -1, an empty name and number, and both
	 * flags false.
	 */
	private long mContactId = -1;
	private String mContactsName = "";
	private String mContactsNumber = "";
	private boolean mIsStarred = false;
	private boolean mIsDelMode = false;
	
	public ContactsInfo(){}
	
	public ContactsInfo(long id, String name, String number, boolean isStarred){
		mContactId = id;
		mContactsName = name;
		mContactsNumber = number;
		mIsStarred = isStarred;
	}
	
	public long getId(){
		return mContactId;
	}
	
	public String getName(){
		return mContactsName;
	}
	
	public String getNumber(){
		return mContactsNumber;
	}
	
	public boolean isStarred(){
		return mIsStarred;
	}
	
	public boolean getDeleteMode(){
		return mIsDelMode;
	}
	
	public void setStarred(boolean isStarred){
		this.mIsStarred = isStarred;
	}
	
	public void setDeleteMode(boolean isDelMode){
		this.mIsDelMode = isDelMode;
	}
	
	
}
