package com.opera.max.global.sdk.modes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mode data structure.
 */
public class MaxMode implements Parcelable {

	/**
	 * Savings level <code>Off</code>
	 */
	public static final int LEVEL_OFF = 0;
	/**
	 * Savings level <code>1 (Low)</code>
	 */
	public static final int LEVEL_LOW = 1;
	/**
	 * Savings level <code>2 (Medium)</code>
	 */
	public static final int LEVEL_MEDIUM = 2;
	/**
	 * Savings level <code>3 (High)</code>
	 */
	public static final int LEVEL_HIGH = 3;
	
	/**
	 * Mobile mode tag.
	 */
	public static final String MOBILE_TAG = "mobile_savings";
	/**
	 * Wi-Fi mode (compression) tag.
	 */
	public static final String WIFI_TAG = "wifi_savings";
	/**
	 * Wi-Fi mode (network change) tag.
	 */
	public static final String WIFI_COVERT_TAG = "wifi_covert";
	
	private final int version;
	
	private static final int THIS_VERSION = 2;
	
	private final String tag;
	private final String name;
	private final boolean enabled;
	private final boolean isTimeLimited;
	private final boolean isTimerOn;
	private final long timerTotal;
	private final int timerLevel;

	/**
	 * Constructs a mode object.
	 * 
	 * @param tag
	 *            Unique tag for this mode.
	 * @param name
	 *            Human readable name of mode.
	 * @param enabled
	 *            Whether this mode is enabled.
	 * @param isTimeLimited
	 *            Whether this mode is time limited.
	 * @param isTimerOn
	 *            Whether the timer is on.
	 * @param timerTotal
	 *            Total time durations (msec) in this period.
	 * @param timerLevel
	 *            Savings level, like <code>LEVEL_HIGH</code> or
	 *            <code>LEVEL_OFF</code>.
	 */
    @SuppressWarnings("WeakerAccess")
    public MaxMode(String tag, String name, boolean enabled, boolean isTimeLimited,
			boolean isTimerOn, long timerTotal, int timerLevel) {
		this(THIS_VERSION, tag, name, enabled, isTimeLimited,
				isTimerOn, timerTotal, timerLevel);
	}
	
	public MaxMode(int version, String tag, String name, boolean enabled, boolean isTimeLimited,
			boolean isTimerOn, long timerTotal, int timerLevel) {
		this.version = version;
		this.tag = tag;
		this.name = name;
		this.enabled = enabled;
		this.isTimeLimited = isTimeLimited;
		this.isTimerOn = isTimerOn;
		this.timerTotal = timerTotal;
		this.timerLevel = timerLevel;
	}
	
	/**
	 * Returns mode tag.
	 * @return Mode tag.
	 */
	public String getTag() { return tag; }
	/**
	 * Returns mode name.
	 * @return Mode name.
	 */
	public String getName() { return name; }
	/**
	 * Whether mode is enabled.
	 * @return <code>true</code> if mode is enabled. Otherwise, <code>false</code>.
	 */
	public boolean isEnabled() { return enabled; }
	/**
	 * Whether mode is time limited.
	 * @return <code>true</code> if mode is time limited. Otherwise, <code>false</code>.
	 */
	public boolean isTimeLimited() { return isTimeLimited; }
	/**
	 * Whether timer is on.
	 * @return <code>true</code> if timer is on. Otherwise, <code>false</code>.
	 */
	public boolean isTimerOn() { return isTimerOn; }
	/**
	 * Returns timer total value in msec.
	 * @return Total time duration in msec. Returns -1 if no equipped with a timer.
	 */
	public long getTimerTotalTime() { return timerTotal; }
	/**
	 * Returns a time limited mode savings level.
	 * @return Mode savings level. See predefined savings levels defined in {@link MaxMode}.
	 */
	public int getTimerLevel() { return timerLevel; }
	
	/**
	 * Clones a mode setting its "enabled" state to a value passed in.
	 * @param enable The "enabled" state of the mode cloned.
	 * @return A cloned mode.
	 */
	public MaxMode clone(boolean enable) {
		return new MaxMode(version, tag, name, enable, isTimeLimited,
				isTimerOn, timerTotal, timerLevel);
	}
	
	/**
	 * Clones a mode setting its name to a given name.
	 * @param newName A new name of the mode cloned.
	 * @return A cloned mode.
	 */
	public MaxMode clone(String newName) {
		return new MaxMode(version, tag, newName, enabled, isTimeLimited,
				isTimerOn, timerTotal, timerLevel);
	}
	
	/**
	 * Clones a mode setting "enabled" and "timed mode" state to a value passed in, setting timer status and savings level of the timer.
	 * @param enable New value of the "enable" state in a cloned mode.
	 * @param isTimeLimited New value of the "timed" state in a cloned mode.
	 * @param isTimerOn New value of the "timer is on" state in a cloned mode.
	 * @param timerTotal New timer total time in msec.
	 * @param timerLevel New savings level of timer in a cloned mode.
	 * @return A clone with modified parameters.
	 */
	public MaxMode clone(boolean enable, boolean isTimeLimited, boolean isTimerOn,
			long timerTotal, int timerLevel) {
		return new MaxMode(version, tag, name, enable, isTimeLimited,
				isTimerOn, timerTotal, timerLevel);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag);
		dest.writeString(name);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(THIS_VERSION);
		dest.writeInt(isTimeLimited ? 1 : 0);
		dest.writeInt(isTimerOn ? 1 : 0);
		dest.writeLong(timerTotal);
		dest.writeInt(timerLevel);
	}

	public static final Creator<MaxMode> CREATOR = new Creator<MaxMode>() {
		@Override
		public MaxMode createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		@Override
		public MaxMode[] newArray(int size) {
			return new MaxMode[size];
		}
	};

	public static MaxMode readFromParcel(Parcel in) {
		MaxMode mode = null;
		try {
			String tag = in.readString();
			String name = in.readString();
			boolean enabled = (in.readInt() == 1);
			int version = 1;
			boolean isTimeLimited = false;
			boolean isTimerOn = false;
			long timerTotal = -1;
			int timerLevel = 0;
			try {
				int remaining = in.dataAvail();
				if (remaining > 0) {
					version = in.readInt();
					if (version >= 2) {
						isTimeLimited = (in.readInt() == 1);
						isTimerOn = (in.readInt() == 1);
						timerTotal = in.readLong();
						timerLevel = in.readInt();
					}
				}
			} catch (Exception ignored) {}
			mode = new MaxMode(version, tag, name, enabled, isTimeLimited, isTimerOn,
					timerTotal, timerLevel);
		} catch (Exception ignored) {}
		return mode;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [tag=" + tag
				+ ", name=" + name
				+ ", enabled=" + enabled
				+ ", timed=" + (isTimeLimited ? "yes" : "no")
				+ ", timer=" + (isTimerOn ? "on" : "off")
				+ ", timerTotal=" + timerTotal
				+ ", timerLevel=" + timerLevel
				+ "]";
	}
}
