/*
 * Carries a ShareEntity through an Android Parcel using Parceler's wrapper contract. writeToParcel
 * and CREATOR.createFromParcel each start a fresh IdentityCollection and hand off to the static
 * write and read. Other wrappers also call write and read, passing their own shared collection
 * when a ShareEntity sits inside a larger graph. A new instance is written as a fresh identity
 * number followed by its fields. A repeat appearance writes only its number, and read returns the
 * object it already built.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ShareEntity$$Parcelable
    implements Parcelable, ParcelWrapper<ShareEntity>
{

    private ShareEntity shareEntity;

    /**
     * Android looks this static field up by name when unparceling, and each createFromParcel call
     * keeps identities scoped to that one parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final android.os.Parcelable.Creator<ShareEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<ShareEntity$$Parcelable>() {


        public ShareEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new ShareEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public ShareEntity$$Parcelable[] newArray(int size) {
            return new ShareEntity$$Parcelable[size] ;
        }

    }
    ;

    public ShareEntity$$Parcelable(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(shareEntity, parcel, flags, new IdentityCollection());
    }

    /**
     * The field order here is the wire format. read must consume volume, summary, the nested
     * income trends, nickname, winRate, portrait and profit in exactly this sequence, or every
     * later value is misread.
     */
    public static void write(ShareEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 from getKey means this instance has not yet been written into this
        // collection.
        int identity = identityMap .getKey(entity);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(entity));
            parcel .writeString(entity .volume);
            parcel .writeString(entity .summary);
            IncomeTrendsEntity$$Parcelable.write(entity .mIncomeTrends, parcel, flags, identityMap);
            parcel .writeString(entity .nickname);
            parcel .writeString(entity .winRate);
            parcel .writeString(entity .portrait);
            parcel .writeString(entity .profit);
        }
    }

    public int describeContents() {
        return  0;
    }

    public ShareEntity getParcel() {
        return shareEntity;
    }

    public static ShareEntity read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((ShareEntity) identityMap .get(identity));
            }
        } else {
            // The empty entity is registered right after its slot is reserved and before any field
            // is read, so nested reads that refer back to it can get this same object.
            int key = identityMap .reserve();
            ShareEntity entity = new ShareEntity();
            identityMap .put(key, entity);
            entity .volume = parcel .readString();
            entity .summary = parcel .readString();
            entity .mIncomeTrends = IncomeTrendsEntity$$Parcelable.read(parcel, identityMap);
            entity .nickname = parcel .readString();
            entity .winRate = parcel .readString();
            entity .portrait = parcel .readString();
            entity .profit = parcel .readString();
            identityMap .put(identity, entity);
            return entity;
        }
    }

}
