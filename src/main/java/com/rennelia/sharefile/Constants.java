/*
 * Holds IS_ADS_FILE, a mutable static flag that activities check before loading ads.
 */
package com.rennelia.sharefile;

public class Constants {

	public static  boolean IS_ADS_FILE=true;
	
}
