/*
 * Converts a TreanEntity to and from an Android Parcel. The entity is written as an identity int
 * followed by time and then profit, both as strings, or as the identity alone when the shared
 * IdentityCollection has already seen it. read takes the values back in that order and returns the
 * existing object for an identity it already rebuilt.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TreanEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.TreanEntity> {

  private com.ralrenex.mobile.entitys.TreanEntity treanEntity;

  public TreanEntity$$Parcelable(com.ralrenex.mobile.entitys.TreanEntity entity) {
    this.treanEntity = entity;
  }

  @Override
  public com.ralrenex.mobile.entitys.TreanEntity getParcel() {
    return treanEntity;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh IdentityCollection per top-level write keeps identity numbers local to this parcel.
    write(treanEntity, parcel, flags, new IdentityCollection());
  }

  /**
   * A first occurrence writes three values (identity, time, profit), and a repeat writes one.
   */
  public static void write(com.ralrenex.mobile.entitys.TreanEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(entity);
    if (identity != -1) {
      // A repeat reference writes only the known key.
      parcel.writeInt(identity);
    } else {
      //noinspection ConstantConditions
      parcel.writeInt(identityMap.put(entity));
      //noinspection ConstantConditions
      parcel.writeString(entity.time);
      //noinspection ConstantConditions
      parcel.writeString(entity.profit);
    }
  }

  /**
   * There are no file descriptors, so the flags are 0.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads time before profit, matching write; swapping either list alone would put each value in
   * the other field.
   */
  public static com.ralrenex.mobile.entitys.TreanEntity read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // The identity is still being filled in higher up this read, so returning it would expose
        // an incomplete object.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.ralrenex.mobile.entitys.TreanEntity) identityMap.get(identity);
    } 
    // The empty entity is registered under a reserved slot before its two strings are read.
    int reservation = identityMap.reserve();
    com.ralrenex.mobile.entitys.TreanEntity entity = new com.ralrenex.mobile.entitys.TreanEntity();
    //noinspection ConstantConditions
    identityMap.put(reservation, entity);
    //noinspection ConstantConditions
    entity.time = parcel.readString();
    //noinspection ConstantConditions
    entity.profit = parcel.readString();
    // Registered under the stream's identity so that later references to the same number return
    // this instance.
    identityMap.put(identity, entity);
    return entity;
  }

  /**
   * Android finds the creator through this public static field named CREATOR.
   */
  public static final Parcelable.Creator<com.ralrenex.mobile.entitys.TreanEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.TreanEntity$$Parcelable>() {
    @Override
    public com.ralrenex.mobile.entitys.TreanEntity$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts an empty IdentityCollection.
      return new com.ralrenex.mobile.entitys.TreanEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.ralrenex.mobile.entitys.TreanEntity$$Parcelable[] newArray(int size) {
      return new com.ralrenex.mobile.entitys.TreanEntity$$Parcelable[size];
    }
  };
}
