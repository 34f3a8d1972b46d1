/*
 * Moves a SignalDetailEntity, with its whole tree of nested signal objects, through an Android
 * Parcel. The static write calls each child wrapper in a fixed order and passes one
 * IdentityCollection down the tree. An object reachable twice is therefore written once and later
 * referenced by number. read mirrors that order, rebuilding each child through its own read
 * method. writeToParcel and the CREATOR each begin a new collection, so identity numbers never
 * span two parcels.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalDetailEntity$$Parcelable
    implements Parcelable, ParcelWrapper<SignalDetailEntity>
{

    private SignalDetailEntity signalDetailEntity;

    /**
     * Android requires this exact field name, and newArray only allocates an empty array of
     * wrappers.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final android.os.Parcelable.Creator<SignalDetailEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SignalDetailEntity$$Parcelable>() {


        public SignalDetailEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new SignalDetailEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SignalDetailEntity$$Parcelable[] newArray(int size) {
            return new SignalDetailEntity$$Parcelable[size] ;
        }

    }
    ;

    public SignalDetailEntity$$Parcelable(SignalDetailEntity signalDetailEntity) {
        this.signalDetailEntity = signalDetailEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalDetailEntity, parcel, flags, new IdentityCollection());
    }

    /**
     * The write order is follow data, income trends, isAttention, reserve, recent positions,
     * profit and loss, strategy, the product list, then signal data. This differs from the
     * declaration order, and read must match it step for step.
     */
    public static void write(SignalDetailEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(entity);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(entity));
            SignalFollowEntity$$Parcelable.write(entity .mFollowData, parcel, flags, identityMap);
            IncomeTrendsEntity$$Parcelable.write(entity .mIncomeTrends, parcel, flags, identityMap);
            parcel .writeInt(entity .isAttention);
            SignalReserveEntity$$Parcelable.write(entity .mReserve, parcel, flags, identityMap);
            SignalRecentlyEntity$$Parcelable.write(entity .mRecentlyData, parcel, flags, identityMap);
            SignalProfitLossEntity$$Parcelable.write(entity .mProfitLossData, parcel, flags, identityMap);
            SignalStrategyEntity$$Parcelable.write(entity .mStrategyEntity, parcel, flags, identityMap);
            // The list is framed by a count: -1 for null, otherwise its size followed by each
            // product. An empty list writes 0 and comes back as an empty list, not null. Two
            // products write 2 followed by two product records.
            if (entity .mProductDatas == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(entity .mProductDatas.size());
                for (SignalProductEntity product : entity .mProductDatas) {
                    SignalProductEntity$$Parcelable.write(product, parcel, flags, identityMap);
                }
            }
            SignalEntity$$Parcelable.write(entity .mSignalData, parcel, flags, identityMap);
        }
    }

    public int describeContents() {
        return  0;
    }

    public SignalDetailEntity getParcel() {
        return signalDetailEntity;
    }

    public static SignalDetailEntity read(Parcel parcel, IdentityCollection identityMap) {
        SignalDetailEntity result;
        int identity = parcel .readInt();
        // An identity already in the map means this instance was read earlier in the same parcel.
        // If its slot is only reserved, the object is still being built further up the call chain,
        // which is a cycle this reader cannot finish, so it throws.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                result = ((SignalDetailEntity) identityMap .get(identity));
            }
        } else {
            int key = identityMap .reserve();
            SignalDetailEntity entity = new SignalDetailEntity();
            // Entered under the reserved key before the children are read, so a child that points
            // back at this detail receives the same object.
            identityMap .put(key, entity);
            entity .mFollowData = SignalFollowEntity$$Parcelable.read(parcel, identityMap);
            entity .mIncomeTrends = IncomeTrendsEntity$$Parcelable.read(parcel, identityMap);
            entity .isAttention = parcel .readInt();
            entity .mReserve = SignalReserveEntity$$Parcelable.read(parcel, identityMap);
            entity .mRecentlyData = SignalRecentlyEntity$$Parcelable.read(parcel, identityMap);
            entity .mProfitLossData = SignalProfitLossEntity$$Parcelable.read(parcel, identityMap);
            entity .mStrategyEntity = SignalStrategyEntity$$Parcelable.read(parcel, identityMap);
            // a negative count marks a null list
            int count = parcel .readInt();
            if (count >= 0) {
                // Sized from the count, and every product shares identityMap, so a product that
                // appears twice in the list comes back as the same instance both times.
                ArrayList<SignalProductEntity> list = new ArrayList<SignalProductEntity>(count) ;
                for (int i = 0; i < count; i ++) {
                    SignalProductEntity product = SignalProductEntity$$Parcelable.read(parcel, identityMap);
                    list .add(product);
                }
                entity .mProductDatas = list;
            } else {
                entity .mProductDatas = null;
            }
            entity .mSignalData = SignalEntity$$Parcelable.read(parcel, identityMap);
            // Also records the entity under the identity read from the stream, so later references
            // to that number within this parcel resolve to it.
            identityMap .put(identity, entity);
            result = entity;
        }
        return result;
    }

}
