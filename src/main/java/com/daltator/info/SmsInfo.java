/*
 * Wraps one SMS row with ids, name, read and type codes, body and timestamp. The number is not a
 * constructor argument and stays empty until setNumber is called. getDate turns the stored
 * millisecond timestamp into display text.
 */
package com.daltator.info;

import java.util.Calendar;

public class SmsInfo {
	private long mId;
	private long mThreadId;
	private String mName = "";
	private String mNumber = "";
	private int mRead = 0;
	private int mType = 0;
	private String mBody = "";
	/**
	 * Epoch milliseconds, as passed to Calendar.setTimeInMillis in getDate.
	 */
	private long mDate = 0;
	private boolean mIsDeleteMode = false;

	public SmsInfo(long id, long threadId, String name, int read, int type,
			String body, long date) {
		this.mId = id;
		this.mThreadId = threadId;
		this.mName = name;
		this.mRead = read;
		this.mType = type;
		this.mBody = body;
		this.mDate = date;
	}

	public long getId() {
		return mId;
	}

	public long getThreadId() {
		return mThreadId;
	}

	public String getName() {
		return mName;
	}

	public String getNumber() {
		return mNumber;
	}

	public int getRead() {
		return mRead;
	}

	public int getType() {
		return mType;
	}

	public String getBody() {
		return mBody;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setNumber(String num) {
		mNumber = num;
	}

	/**
	 * Formats the timestamp in the device's default time zone as year.MM.dd HH:mm. Calendar counts
	 * months from 0, so a month of 2 becomes 3 and is padded to 03, and hour 9 with minute 5 gives
	 * 09:05.
	 */
	public String getDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		String min = String.valueOf(calendar.get(Calendar.MINUTE));

		if (month.length() == 1)
			month = "0" + month;
		if (day.length() == 1)
			day = "0" + day;
		if (hour.length() == 1)
			hour = "0" + hour;
		if (min.length() == 1)
			min = "0" + min;

		return year + "." + month + "." + day + " " + hour + ":" + min;
	}

	public boolean getDeleteMode() {
		return mIsDeleteMode;
	}

	public void setDeleteMode(boolean delMode) {
		mIsDeleteMode = delMode;
	}
}
