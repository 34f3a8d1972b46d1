/*
 * Parcels a SignalFollowEntity, whose single string field totalProfit follows its identity number.
 * A SignalDetailEntity's wrapper calls the static write and read with its own IdentityCollection.
 * writeToParcel and CREATOR start a new collection for a standalone follow record. A repeated
 * instance is written as just its number.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalFollowEntity$$Parcelable
    implements Parcelable, ParcelWrapper<SignalFollowEntity>
{

    private SignalFollowEntity signalFollowEntity;

    /**
     * Android looks up this field by name when it recreates the wrapper from a parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final android.os.Parcelable.Creator<SignalFollowEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SignalFollowEntity$$Parcelable>() {


        public SignalFollowEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new SignalFollowEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SignalFollowEntity$$Parcelable[] newArray(int size) {
            return new SignalFollowEntity$$Parcelable[size] ;
        }

    }
    ;

    public SignalFollowEntity$$Parcelable(SignalFollowEntity signalFollowEntity) {
        this.signalFollowEntity = signalFollowEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalFollowEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(SignalFollowEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(entity);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // put assigns the next identity number, which is written ahead of the field so that
            // read can tell a first appearance from a repeat.
            parcel .writeInt(identityMap .put(entity));
            parcel .writeString(entity .totalProfit);
        }
    }

    public int describeContents() {
        return  0;
    }

    public SignalFollowEntity getParcel() {
        return signalFollowEntity;
    }

    public static SignalFollowEntity read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved identity means the object is referenced again before it was completed,
            // which would be a cycle. The method throws rather than return a half-built value.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((SignalFollowEntity) identityMap .get(identity));
            }
        } else {
            int key = identityMap .reserve();
            SignalFollowEntity entity = new SignalFollowEntity();
            identityMap .put(key, entity);
            entity .totalProfit = parcel .readString();
            identityMap .put(identity, entity);
            return entity;
        }
    }

}
