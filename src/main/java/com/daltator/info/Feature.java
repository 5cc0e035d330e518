/*
 * Classifies the device by comparing Build.MODEL, ignoring case, with one model string; every
 * other model gets INT_NORMAL.
 */
package com.daltator.info;

import android.os.Build;

public class Feature {
	public final static int INT_NORMAL = 0;
	public final static int INT_GALAXY_S2 = 1;
	
	public final static String STR_GALAXY_S2 = "SHW-M250S";
	
	public static int getFeatureIndex(){
		if(Build.MODEL.equalsIgnoreCase(Feature.STR_GALAXY_S2))
			return INT_GALAXY_S2;
		else
			return INT_NORMAL;
	}
}
