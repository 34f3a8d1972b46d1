/*
 * Converts a TradeHistoryEntity to and from an Android Parcel through a static write/read pair,
 * with writeToParcel and createFromParcel as the entry points. An IdentityCollection shared across
 * one parcel operation maps each instance to a number. An instance's first appearance writes that
 * number and then 13 field values, and a later one writes the number alone. read consumes the same
 * sequence, so any field added to write must be read at the same position with the same type.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * getParcel returns the instance stored by the constructor, whether it was passed in by a caller
 * or built by read.
 */
public class TradeHistoryEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.TradeHistoryEntity> {

  private com.ralrenex.mobile.entitys.TradeHistoryEntity tradeHistoryEntity;

  public TradeHistoryEntity$$Parcelable(com.ralrenex.mobile.entitys.TradeHistoryEntity entity) {
    this.tradeHistoryEntity = entity;
  }

  @Override
  public com.ralrenex.mobile.entitys.TradeHistoryEntity getParcel() {
    return tradeHistoryEntity;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new IdentityCollection per top-level write scopes identity numbers to this parcel.
    write(tradeHistoryEntity, parcel, flags, new IdentityCollection());
  }

  /**
   * Writes in this order: identity, then actionTime as a long, then strings and ints in the fixed
   * sequence below. isExpaned is encoded as 1 or 0.
   */
  public static void write(com.ralrenex.mobile.entitys.TradeHistoryEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(entity);
    if (identity != -1) {
      // The instance was already written into this parcel, so its identity key alone lets read
      // return the object it built earlier.
      parcel.writeInt(identity);
    } else {
      //noinspection ConstantConditions
      parcel.writeInt(identityMap.put(entity));
      //noinspection ConstantConditions
      parcel.writeLong(entity.actionTime);
      //noinspection ConstantConditions
      parcel.writeString(entity.orderNo);
      //noinspection ConstantConditions
      parcel.writeString(entity.tradeProduct);
      //noinspection ConstantConditions
      parcel.writeString(entity.openingPrice);
      //noinspection ConstantConditions
      parcel.writeString(entity.volume);
      //noinspection ConstantConditions
      parcel.writeString(entity.closeTime);
      //noinspection ConstantConditions
      parcel.writeString(entity.closingPrice);
      //noinspection ConstantConditions
      parcel.writeString(entity.sl);
      //noinspection ConstantConditions
      parcel.writeInt(entity.isExpaned ? 1 : 0);
      //noinspection ConstantConditions
      parcel.writeInt(entity.busType);
      //noinspection ConstantConditions
      parcel.writeString(entity.openTime);
      //noinspection ConstantConditions
      parcel.writeString(entity.tp);
      //noinspection ConstantConditions
      parcel.writeString(entity.profit);
    }
  }

  /**
   * Nothing written here is a file descriptor, so the flags are 0.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Mirrors write value for value. actionTime is the first value after the identity and is read as
   * a long, so a reader out of step by even one value misreads every field after it. isExpaned
   * becomes true only for the int 1.
   */
  public static com.ralrenex.mobile.entitys.TradeHistoryEntity read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // The identity refers to an entity whose fields are still being read, so the read aborts
        // rather than hand back a partly built object.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.ralrenex.mobile.entitys.TradeHistoryEntity) identityMap.get(identity);
    } 
    // The empty entity is registered under a reserved slot before its fields are read.
    int reservation = identityMap.reserve();
    com.ralrenex.mobile.entitys.TradeHistoryEntity entity = new com.ralrenex.mobile.entitys.TradeHistoryEntity();
    //noinspection ConstantConditions
    identityMap.put(reservation, entity);
    //noinspection ConstantConditions
    entity.actionTime = parcel.readLong();
    //noinspection ConstantConditions
    entity.orderNo = parcel.readString();
    //noinspection ConstantConditions
    entity.tradeProduct = parcel.readString();
    //noinspection ConstantConditions
    entity.openingPrice = parcel.readString();
    //noinspection ConstantConditions
    entity.volume = parcel.readString();
    //noinspection ConstantConditions
    entity.closeTime = parcel.readString();
    //noinspection ConstantConditions
    entity.closingPrice = parcel.readString();
    //noinspection ConstantConditions
    entity.sl = parcel.readString();
    //noinspection ConstantConditions
    entity.isExpaned = parcel.readInt() == 1;
    //noinspection ConstantConditions
    entity.busType = parcel.readInt();
    //noinspection ConstantConditions
    entity.openTime = parcel.readString();
    //noinspection ConstantConditions
    entity.tp = parcel.readString();
    //noinspection ConstantConditions
    entity.profit = parcel.readString();
    // Registered under the stream's identity so that later references to that number in this
    // collection resolve to this object.
    identityMap.put(identity, entity);
    return entity;
  }

  /**
   * Android requires this public static field named CREATOR to unparcel the wrapper.
   */
  public static final Parcelable.Creator<com.ralrenex.mobile.entitys.TradeHistoryEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.TradeHistoryEntity$$Parcelable>() {
    @Override
    public com.ralrenex.mobile.entitys.TradeHistoryEntity$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read uses an empty IdentityCollection, matching writeToParcel.
      return new com.ralrenex.mobile.entitys.TradeHistoryEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.ralrenex.mobile.entitys.TradeHistoryEntity$$Parcelable[] newArray(int size) {
      // Returns an array with every element null.
      return new com.ralrenex.mobile.entitys.TradeHistoryEntity$$Parcelable[size];
    }
  };
}
