package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for TradeOrderEntity. Each instance is laid out as a single identity int, and
 * write and read must change together.
 */
public class TradeOrderEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.TradeOrderEntity> {

  private com.ralrenex.mobile.entitys.TradeOrderEntity tradeOrderEntity;

  public TradeOrderEntity$$Parcelable(com.ralrenex.mobile.entitys.TradeOrderEntity entity) {
    this.tradeOrderEntity = entity;
  }

  @Override
  public com.ralrenex.mobile.entitys.TradeOrderEntity getParcel() {
    return tradeOrderEntity;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(tradeOrderEntity, parcel, flags, new IdentityCollection());
  }

  /**
   * getKey gives -1 for an instance not yet in this parcel. Either way, exactly one int is
   * written.
   */
  public static void write(com.ralrenex.mobile.entitys.TradeOrderEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(entity);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      //noinspection ConstantConditions
      parcel.writeInt(identityMap.put(entity));
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * A known identity returns the stored instance. A reserved one is treated as an instance loop
   * and throws.
   */
  public static com.ralrenex.mobile.entitys.TradeOrderEntity read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.ralrenex.mobile.entitys.TradeOrderEntity) identityMap.get(identity);
    } 
    // A new entity is registered under the reserved slot and then under the parcel's identity,
    // with nothing else read.
    int reservation = identityMap.reserve();
    com.ralrenex.mobile.entitys.TradeOrderEntity entity = new com.ralrenex.mobile.entitys.TradeOrderEntity();
    //noinspection ConstantConditions
    identityMap.put(reservation, entity);
    identityMap.put(identity, entity);
    return entity;
  }

  public static final Parcelable.Creator<com.ralrenex.mobile.entitys.TradeOrderEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.TradeOrderEntity$$Parcelable>() {
    @Override
    public com.ralrenex.mobile.entitys.TradeOrderEntity$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts an empty IdentityCollection.
      return new com.ralrenex.mobile.entitys.TradeOrderEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.ralrenex.mobile.entitys.TradeOrderEntity$$Parcelable[] newArray(int size) {
      return new com.ralrenex.mobile.entitys.TradeOrderEntity$$Parcelable[size];
    }
  };
}
