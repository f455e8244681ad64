package com.opera.max.global.sdk.modes;

/**
 * An enumeration of constants indicating available carriers a data stats normalization for stats collection can
 * be performed.
 */
public class DataCarrier {

	/**
	 * Carrier constant for Wi-Fi connection.
	 */
	public static final int CARRIER_WIFI = 2;
}
