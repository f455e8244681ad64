package com.opera.max.global.sdk.modes;

/**
 * An enumeration dealing with savings settings for mobile.
 */
public class SavingsSettings {
	
	/**
	 * Media type: Images on mobile network.
	 */
	public static final int MEDIA_IMAGE = 0;
	/**
	 * Media type: Video on mobile network.
	 */
	public static final int MEDIA_VIDEO = 1;
	/**
	 * Media type: Audio on mobile network.
	 */
	public static final int MEDIA_AUDIO = 2;

	/**
	 * Level setting <code>Off</code>
	 */
	public static final int SAVINGS_OFF = 0;
	/**
	 * Level setting <code>1 (Low)</code>
	 */
	public static final int SAVINGS_LOW = 1;
	/**
	 * Level setting <code>2 (Medium)</code>
	 */
	public static final int SAVINGS_MEDIUM = 2;
	/**
	 * Level setting <code>3 (High)</code>
	 */
	public static final int SAVINGS_HIGH = 3;
	/**
	 * Level setting <code>4 (Extreme)</code>
	 */
	public static final int SAVINGS_EXTREME = 4;
}
