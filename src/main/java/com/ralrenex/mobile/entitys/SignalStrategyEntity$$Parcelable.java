/*
 * Transfers a SignalStrategyEntity, made of a trading style and a remark string, through an
 * Android Parcel. Each top-level writeToParcel or createFromParcel starts its own
 * IdentityCollection and defers to the static write and read. These send an identity key before
 * the fields, so a repeated instance within one pass is written once and rebuilt as one object.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalStrategyEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.SignalStrategyEntity>
{

    /**
     * The wrapped entity, passed to the constructor or produced by read; getParcel exposes it.
     */
    private com.ralrenex.mobile.entitys.SignalStrategyEntity signalStrategyEntity;

    public SignalStrategyEntity$$Parcelable(com.ralrenex.mobile.entitys.SignalStrategyEntity signalStrategyEntity) {
        this.signalStrategyEntity = signalStrategyEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalStrategyEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(com.ralrenex.mobile.entitys.SignalStrategyEntity entity, Parcel parcel, int flags, IdentityCollection identitycollection) {
        // When the instance is already known, only its key is written. Otherwise put registers it,
        // and the returned key goes out ahead of style and remark.
        int key = identitycollection.getKey(entity);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identitycollection.put(entity));
            parcel.writeString(entity.style);
            parcel.writeString(entity.remark);
        }
    }

    public int describeContents() {
        return 0;
    }

    public com.ralrenex.mobile.entitys.SignalStrategyEntity getParcel() {
        return signalStrategyEntity;
    }

    public static final Parcelable.Creator<com.ralrenex.mobile.entitys.SignalStrategyEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.SignalStrategyEntity$$Parcelable>() {
        public com.ralrenex.mobile.entitys.SignalStrategyEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new com.ralrenex.mobile.entitys.SignalStrategyEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.ralrenex.mobile.entitys.SignalStrategyEntity$$Parcelable[] newArray(int size) {
            return new com.ralrenex.mobile.entitys.SignalStrategyEntity$$Parcelable[size];
        }
    };

    public static com.ralrenex.mobile.entitys.SignalStrategyEntity read(Parcel parcel, IdentityCollection identitycollection) {
        // read consumes the key and then takes one of three paths. It returns the instance already
        // built for that key, or throws ParcelerRuntimeException if the key is still reserved
        // during construction, or builds a new entity whose strings are read in the same style,
        // remark order.
        int id = parcel.readInt();
        if (identitycollection.containsKey(id)) {
            if (identitycollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.ralrenex.mobile.entitys.SignalStrategyEntity) identitycollection.get(id);
            }
        } else {
            int localId = identitycollection.reserve();
            com.ralrenex.mobile.entitys.SignalStrategyEntity entity = new com.ralrenex.mobile.entitys.SignalStrategyEntity();
            identitycollection.put(localId, entity);
            entity.style = parcel.readString();
            entity.remark = parcel.readString();

            identitycollection.put(id, entity);
            return entity;
        }
    }

}
