/*
 * Carries protection counters keyed by event ID (the constants 1 to 12) in a SparseArray, and
 * parcels them as a version, an entry count and key/value pairs. Keys absent from the array read
 * as 0, so a sender only needs to include the events it counted.
 */
package com.opera.max.global.sdk.modes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Collected protection statistics.
 */
public class ProtectionStats implements Parcelable {
/**
 * To be used for the number of each event.
 */
    final public static int URL_BLOCKED = 1;
    final public static int URL_LEAKED = 2;
    final public static int HTTP_PROTECTED = 3;
    final public static int HTTP_LEAKED = 4;
    final public static int AD_TRACKER_BLOCKED = 5;
    final public static int AD_TRACKER_LEAKED = 6;
    final public static int DNS_PROTECTED = 7;
    final public static int DNS_LEAKED = 8;
    final public static int BYTES_PROTECTED = 9;
    final public static int BYTES_UNPROTECTED = 10;
    final public static int TLS_PROTECTED = 11;
    final public static int TLS_UNPROTECTED = 12;

    final public static int TOTAL_NUMBER_OF_EVENTS = 12;

    private final SparseArray<Long> protectionDataLong;

	public ProtectionStats(SparseArray<Long> dataLong) {
        this(THIS_VERSION, dataLong);
	}

	public ProtectionStats(int version, SparseArray<Long> dataLong) {
        this.version = version;
        // A null array becomes an empty one, so getEventCount never has to check for null.
        this.protectionDataLong = (dataLong == null) ? new SparseArray<Long>() : dataLong;
	}

    public long getEventCount(int eventID) {
        return protectionDataLong.get(eventID, 0L);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The version written is THIS_VERSION, not the stored version field.
		dest.writeInt(THIS_VERSION);
        int N = protectionDataLong.size();
        dest.writeInt(N);
        // keyAt walks keys in ascending order, so pairs reach the reader sorted; with event 1 = 5
        // and event 9 = 4096, the body after the version is 2, 1, 5, 9, 4096.
        for(int i = 0; i < N; ++i) {
            dest.writeInt(protectionDataLong.keyAt(i));
            dest.writeLong(protectionDataLong.valueAt(i));
        }
	}

	public static final Creator<ProtectionStats> CREATOR = new Creator<ProtectionStats>() {
		@Override
		public ProtectionStats createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		@Override
		public ProtectionStats[] newArray(int size) {
			return new ProtectionStats[size];
		}
	};

	public static ProtectionStats readFromParcel(Parcel in) {
		ProtectionStats stats = null;
		try {
			int v = in.readInt();
            int N = in.readInt();
            SparseArray<Long> dataLong = new SparseArray<Long>(N);
            for(int i = 0; i < N; ++i) {
                int key = in.readInt();
                long value = in.readLong();
                // append is cheapest when keys arrive in increasing order, which matches how
                // writeToParcel emits them; an exception during reading leaves stats null.
                dataLong.append(key, value);
            }
			stats = new ProtectionStats(v, dataLong);
		} catch (Exception ignored) {}
		return stats;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [version=" + version + "longItems=" + protectionDataLong.toString() + "]";
	}

	private final int version;
	private static final int THIS_VERSION = 1;
}
