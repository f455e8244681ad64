/*
 * Holds one immutable set of transfer counters (bytes received, sent and saved) and carries it
 * between processes as a Parcelable. writeToParcel and readFromParcel use the same fixed order of
 * three longs, so the two must always change together.
 */
package com.opera.max.global.sdk.modes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A data transfer statistics normalized to a carrier specified in the request.
 */
public class DataStats implements Parcelable {
    private final long received;
    private final long sent;
    private final long saved;

    public DataStats(long received, long sent, long saved) {
        this.received = received;
        this.sent = sent;
        this.saved = saved;
    }

    public long getReceived() {
        return received;
    }

    public long getSent() {
        return sent;
    }

    public long getSaved() {
        return saved;
    }

    /**
     * Used is received plus sent, and saved is not part of it, so 1200 received and 300 sent give
     * 1500.
     */
    public long getUsed() {
        return received + sent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(received);
        dest.writeLong(sent);
        dest.writeLong(saved);
    }

    public static final Creator<DataStats> CREATOR = new Creator<DataStats>() {
        @Override
        public DataStats createFromParcel(Parcel in) {
            return readFromParcel(in);
        }
        @Override
        public DataStats[] newArray(int size) {
            return new DataStats[size];
        }
    };

    /**
     * Reads the three longs in the order writeToParcel wrote them; any exception while reading is
     * swallowed and null is returned instead of a partial object.
     */
    public static DataStats readFromParcel(Parcel in) {
        DataStats data = null;
        try {
            long received = in.readLong();
            long sent = in.readLong();
            long saved = in.readLong();
            data = new DataStats(received, sent, saved);
        } catch (Exception ignored) {}
        return data;
    }

    @Override
    public String toString() {
        return getClass().getName() + " [received=" + received
                + ", sent=" + sent + ", saved=" + saved + "]";
    }
}
