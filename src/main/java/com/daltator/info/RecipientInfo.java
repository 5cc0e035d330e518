/*
 * Holds one message recipient's name and number, both fixed at construction, and a delete-mode
 * flag that starts false.
 */
package com.daltator.info;

public class RecipientInfo {

	private String mName = "";
	private String mNumber = "";
	private boolean mIsDeleteMode = false;
	/**
	 * Set only through the constructor and read by isNumberType; no setter changes it.
	 */
	private boolean mRecipientTypeNumber = false;
	
	public RecipientInfo(String name, String number, boolean isNumberType) {
		mName = name;
		mNumber = number;
		mRecipientTypeNumber = isNumberType;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getNumber(){
		return mNumber;
	}
	
	public boolean isNumberType(){
		return mRecipientTypeNumber;
	}
	
	public boolean getDelMode(){
		return mIsDeleteMode;
	}
	
	public void setDelMode(boolean delMode){
		this.mIsDeleteMode = delMode;
	}
}
