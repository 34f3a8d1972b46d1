/*
 * Serializes a SignalRecentlyEntity into an Android Parcel and back, writing an identity key and
 * then difftime, averagePosition and profit. The Parcelable entry points, writeToParcel and
 * CREATOR, create a fresh IdentityCollection per call and hand off to the static write and read.
 * Those methods track instances by key, so a repeated reference is written once and restored as
 * the same object.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalRecentlyEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.SignalRecentlyEntity>
{

    /**
     * The wrapped entity; getParcel returns this same reference, whether it came from the
     * constructor or from read.
     */
    private com.ralrenex.mobile.entitys.SignalRecentlyEntity signalRecentlyEntity;

    public SignalRecentlyEntity$$Parcelable(com.ralrenex.mobile.entitys.SignalRecentlyEntity signalRecentlyEntity) {
        this.signalRecentlyEntity = signalRecentlyEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalRecentlyEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(com.ralrenex.mobile.entitys.SignalRecentlyEntity entity, Parcel parcel, int flags, IdentityCollection identitycollection) {
        int key = identitycollection.getKey(entity);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identitycollection.put(entity));
            // Two longs are written, then one string. read must pull them back with readLong,
            // readLong, readString in this order, or the bytes of every following value would be
            // misread.
            parcel.writeLong(entity.difftime);
            parcel.writeLong(entity.averagePosition);
            parcel.writeString(entity.profit);
        }
    }

    public int describeContents() {
        return 0;
    }

    public com.ralrenex.mobile.entitys.SignalRecentlyEntity getParcel() {
        return signalRecentlyEntity;
    }

    public static final Parcelable.Creator<com.ralrenex.mobile.entitys.SignalRecentlyEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.SignalRecentlyEntity$$Parcelable>() {
        public com.ralrenex.mobile.entitys.SignalRecentlyEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new com.ralrenex.mobile.entitys.SignalRecentlyEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.ralrenex.mobile.entitys.SignalRecentlyEntity$$Parcelable[] newArray(int size) {
            return new com.ralrenex.mobile.entitys.SignalRecentlyEntity$$Parcelable[size];
        }
    };

    public static com.ralrenex.mobile.entitys.SignalRecentlyEntity read(Parcel parcel, IdentityCollection identitycollection) {
        // The first int is the identity key. For example, if the stream holds key 3 twice, the
        // first occurrence finds 3 absent, builds the entity and stores it under 3. The second
        // occurrence finds 3 present and returns that stored object.
        int id = parcel.readInt();
        if (identitycollection.containsKey(id)) {
            if (identitycollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.ralrenex.mobile.entitys.SignalRecentlyEntity) identitycollection.get(id);
            }
        } else {
            int localId = identitycollection.reserve();
            com.ralrenex.mobile.entitys.SignalRecentlyEntity entity = new com.ralrenex.mobile.entitys.SignalRecentlyEntity();
            identitycollection.put(localId, entity);
            entity.difftime = parcel.readLong();
            entity.averagePosition = parcel.readLong();
            entity.profit = parcel.readString();

            identitycollection.put(id, entity);
            return entity;
        }
    }

}
