/*
 * Wraps a SignalProductEntity so it can travel in an Android Parcel, writing and reading its six
 * fields through Parceler's IdentityCollection. writeToParcel and CREATOR.createFromParcel each
 * start a fresh IdentityCollection and pass it to the static write and read, which other code can
 * also call with a shared collection. write emits an identity key first and then the fields in a
 * fixed order, and read consumes them in exactly that order. Adding or reordering a field
 * therefore means changing both methods together.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalProductEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.SignalProductEntity>
{

    /**
     * Entity held by this wrapper; it is set by the constructor or by createFromParcel, and
     * getParcel hands out the same reference unchanged.
     */
    private com.ralrenex.mobile.entitys.SignalProductEntity signalProductEntity;

    public SignalProductEntity$$Parcelable(com.ralrenex.mobile.entitys.SignalProductEntity signalProductEntity) {
        this.signalProductEntity = signalProductEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalProductEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(com.ralrenex.mobile.entitys.SignalProductEntity entity, Parcel parcel, int flags, IdentityCollection identitycollection) {
        // A key other than -1 means this same instance was already written under this collection.
        // Only its key goes out, and read later resolves that key back to the earlier object
        // instead of building a copy.
        int key = identitycollection.getKey(entity);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identitycollection.put(entity));
            // Field order here (double, int, three strings, int) must match read exactly. A Parcel
            // carries no field names, so any drift shifts every later value.
            parcel.writeDouble(entity.currentProfitTotal);
            parcel.writeInt(entity.cmdCount);
            parcel.writeString(entity.name);
            parcel.writeString(entity.closeTime);
            parcel.writeString(entity.symbolname);
            parcel.writeInt(entity.value);
        }
    }

    public int describeContents() {
        return 0;
    }

    public com.ralrenex.mobile.entitys.SignalProductEntity getParcel() {
        return signalProductEntity;
    }

    public static final Parcelable.Creator<com.ralrenex.mobile.entitys.SignalProductEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.SignalProductEntity$$Parcelable>() {
        public com.ralrenex.mobile.entitys.SignalProductEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new com.ralrenex.mobile.entitys.SignalProductEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.ralrenex.mobile.entitys.SignalProductEntity$$Parcelable[] newArray(int size) {
            return new com.ralrenex.mobile.entitys.SignalProductEntity$$Parcelable[size];
        }
    };

    public static com.ralrenex.mobile.entitys.SignalProductEntity read(Parcel parcel, IdentityCollection identitycollection) {
        int id = parcel.readInt();
        if (identitycollection.containsKey(id)) {
            if (identitycollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.ralrenex.mobile.entitys.SignalProductEntity) identitycollection.get(id);
            }
        } else {
            int localId = identitycollection.reserve();
            com.ralrenex.mobile.entitys.SignalProductEntity entity = new com.ralrenex.mobile.entitys.SignalProductEntity();
            identitycollection.put(localId, entity);
            entity.currentProfitTotal = parcel.readDouble();
            entity.cmdCount = parcel.readInt();
            entity.name = parcel.readString();
            entity.closeTime = parcel.readString();
            entity.symbolname = parcel.readString();
            entity.value = parcel.readInt();

            identitycollection.put(id, entity);
            return entity;
        }
    }

}
