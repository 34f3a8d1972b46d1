/*
 * Moves a SignalProfitLossEntity through an Android Parcel as an identity key followed by its four
 * string fields. writeToParcel and the CREATOR each open a new IdentityCollection and call the
 * static write or read. As a result, one entity written twice in a single pass is stored once and
 * comes back as one shared object. All four values are strings, so a null field survives the trip
 * as null.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalProfitLossEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.SignalProfitLossEntity>
{

    private com.ralrenex.mobile.entitys.SignalProfitLossEntity signalProfitLossEntity;

    public SignalProfitLossEntity$$Parcelable(com.ralrenex.mobile.entitys.SignalProfitLossEntity signalProfitLossEntity) {
        this.signalProfitLossEntity = signalProfitLossEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalProfitLossEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(com.ralrenex.mobile.entitys.SignalProfitLossEntity entity, Parcel parcel, int flags, IdentityCollection identitycollection) {
        // getKey returns -1 for an instance not yet seen. Otherwise put registers the instance and
        // returns its key, which is written before the fields so read can index the rebuilt object
        // under it.
        int key = identitycollection.getKey(entity);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identitycollection.put(entity));
            parcel.writeString(entity.averageProfit);
            parcel.writeString(entity.profitDeal);
            parcel.writeString(entity.lossDeal);
            parcel.writeString(entity.lossOfPoints);
        }
    }

    public int describeContents() {
        return 0;
    }

    public com.ralrenex.mobile.entitys.SignalProfitLossEntity getParcel() {
        return signalProfitLossEntity;
    }

    public static final Parcelable.Creator<com.ralrenex.mobile.entitys.SignalProfitLossEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.SignalProfitLossEntity$$Parcelable>() {
        public com.ralrenex.mobile.entitys.SignalProfitLossEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new com.ralrenex.mobile.entitys.SignalProfitLossEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.ralrenex.mobile.entitys.SignalProfitLossEntity$$Parcelable[] newArray(int size) {
            return new com.ralrenex.mobile.entitys.SignalProfitLossEntity$$Parcelable[size];
        }
    };

    public static com.ralrenex.mobile.entitys.SignalProfitLossEntity read(Parcel parcel, IdentityCollection identitycollection) {
        int id = parcel.readInt();
        if (identitycollection.containsKey(id)) {
            if (identitycollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.ralrenex.mobile.entitys.SignalProfitLossEntity) identitycollection.get(id);
            }
        } else {
            // The new entity is registered under a reserved local key before its fields are read.
            // If a nested read meets an id that is still marked reserved, the instance is under
            // construction, and read throws ParcelerRuntimeException rather than return a
            // half-built object.
            int localId = identitycollection.reserve();
            com.ralrenex.mobile.entitys.SignalProfitLossEntity entity = new com.ralrenex.mobile.entitys.SignalProfitLossEntity();
            identitycollection.put(localId, entity);
            // Reads the strings in the order write wrote them: averageProfit, profitDeal,
            // lossDeal, lossOfPoints.
            entity.averageProfit = parcel.readString();
            entity.profitDeal = parcel.readString();
            entity.lossDeal = parcel.readString();
            entity.lossOfPoints = parcel.readString();

            identitycollection.put(id, entity);
            return entity;
        }
    }

}
