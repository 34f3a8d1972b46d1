package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for TradeOrderEntity. Each instance is laid out as its identity int, followed
 * by its fields in declaration order the first time it is written; write and read must change
 * together.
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
   * getKey gives -1 for an instance not yet in this parcel, which is written with its fields; a
   * known one is written as its identity alone.
   */
  public static void write(com.ralrenex.mobile.entitys.TradeOrderEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(entity);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      //noinspection ConstantConditions
      parcel.writeInt(identityMap.put(entity));
      parcel.writeString(entity.symbolName);
      parcel.writeString(entity.orderNumber);
      parcel.writeString(entity.openPrice);
      parcel.writeString(entity.orderMargin);
      parcel.writeInt(entity.cmd);
      parcel.writeString(entity.type);
      parcel.writeString(entity.volume);
      parcel.writeString(entity.openTime);
      parcel.writeString(entity.tp);
      parcel.writeString(entity.profit);
      parcel.writeString(entity.sl);
      parcel.writeString(entity.currentPrice);
      parcel.writeString(entity.commission);
      parcel.writeInt(entity.isExpaned ? 1 : 0);
      parcel.writeString(entity.closeTime);
      parcel.writeString(entity.closePrice);
      parcel.writeString(entity.followTradeName);
      parcel.writeString(entity.createAt);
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
    // A new entity is registered under the reserved slot, its fields are read, and it is then
    // registered under the parcel's identity.
    int reservation = identityMap.reserve();
    com.ralrenex.mobile.entitys.TradeOrderEntity entity = new com.ralrenex.mobile.entitys.TradeOrderEntity();
    //noinspection ConstantConditions
    identityMap.put(reservation, entity);
    entity.symbolName = parcel.readString();
    entity.orderNumber = parcel.readString();
    entity.openPrice = parcel.readString();
    entity.orderMargin = parcel.readString();
    entity.cmd = parcel.readInt();
    entity.type = parcel.readString();
    entity.volume = parcel.readString();
    entity.openTime = parcel.readString();
    entity.tp = parcel.readString();
    entity.profit = parcel.readString();
    entity.sl = parcel.readString();
    entity.currentPrice = parcel.readString();
    entity.commission = parcel.readString();
    entity.isExpaned = parcel.readInt() == 1;
    entity.closeTime = parcel.readString();
    entity.closePrice = parcel.readString();
    entity.followTradeName = parcel.readString();
    entity.createAt = parcel.readString();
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
