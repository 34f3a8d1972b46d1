/*
 * Carries a SignalReserveEntity of strategy statistics through an Android Parcel. writeToParcel
 * and CREATOR.createFromParcel each begin with a new IdentityCollection and call the static write
 * and read. These first exchange an int identity key and then, for an instance not yet seen, its
 * eight numeric fields. Because a Parcel is read by position, the sequence in write and read must
 * stay identical.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalReserveEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.SignalReserveEntity>
{

    private com.ralrenex.mobile.entitys.SignalReserveEntity signalReserveEntity;

    public SignalReserveEntity$$Parcelable(com.ralrenex.mobile.entitys.SignalReserveEntity signalReserveEntity) {
        this.signalReserveEntity = signalReserveEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalReserveEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(com.ralrenex.mobile.entitys.SignalReserveEntity entity, Parcel parcel, int flags, IdentityCollection identitycollection) {
        // -1 is the IdentityCollection answer for an unseen instance. Any other key marks a repeat
        // within this write pass, so only that key is emitted.
        int key = identitycollection.getKey(entity);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identitycollection.put(entity));
            // Order is int, double, int, then five doubles: profitCount, maxLossPoints, lossCount,
            // avgProfitMoney, avgTradeDayCount, maxProfitPoints, profitPoints, avgLossMoney.
            parcel.writeInt(entity.profitCount);
            parcel.writeDouble(entity.maxLossPoints);
            parcel.writeInt(entity.lossCount);
            parcel.writeDouble(entity.avgProfitMoney);
            parcel.writeDouble(entity.avgTradeDayCount);
            parcel.writeDouble(entity.maxProfitPoints);
            parcel.writeDouble(entity.profitPoints);
            parcel.writeDouble(entity.avgLossMoney);
        }
    }

    public int describeContents() {
        return 0;
    }

    public com.ralrenex.mobile.entitys.SignalReserveEntity getParcel() {
        return signalReserveEntity;
    }

    public static final Parcelable.Creator<com.ralrenex.mobile.entitys.SignalReserveEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.SignalReserveEntity$$Parcelable>() {
        public com.ralrenex.mobile.entitys.SignalReserveEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new com.ralrenex.mobile.entitys.SignalReserveEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.ralrenex.mobile.entitys.SignalReserveEntity$$Parcelable[] newArray(int size) {
            return new com.ralrenex.mobile.entitys.SignalReserveEntity$$Parcelable[size];
        }
    };

    public static com.ralrenex.mobile.entitys.SignalReserveEntity read(Parcel parcel, IdentityCollection identitycollection) {
        int id = parcel.readInt();
        if (identitycollection.containsKey(id)) {
            if (identitycollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.ralrenex.mobile.entitys.SignalReserveEntity) identitycollection.get(id);
            }
        } else {
            // A local key is reserved and the empty entity stored before the fields are read. This
            // lets read detect a reference back to an id still marked reserved and throw, instead
            // of returning a partly filled object. Once all eight fields are set, the entity is
            // stored under the id taken from the parcel.
            int localId = identitycollection.reserve();
            com.ralrenex.mobile.entitys.SignalReserveEntity entity = new com.ralrenex.mobile.entitys.SignalReserveEntity();
            identitycollection.put(localId, entity);
            entity.profitCount = parcel.readInt();
            entity.maxLossPoints = parcel.readDouble();
            entity.lossCount = parcel.readInt();
            entity.avgProfitMoney = parcel.readDouble();
            entity.avgTradeDayCount = parcel.readDouble();
            entity.maxProfitPoints = parcel.readDouble();
            entity.profitPoints = parcel.readDouble();
            entity.avgLossMoney = parcel.readDouble();

            identitycollection.put(id, entity);
            return entity;
        }
    }

}
