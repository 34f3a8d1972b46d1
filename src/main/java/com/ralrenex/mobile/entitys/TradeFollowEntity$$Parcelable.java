/*
 * Converts a TradeFollowEntity to and from an Android Parcel so it can be passed through Intents
 * or Bundles. writeToParcel and the CREATOR's createFromParcel are the entry points, and each
 * calls the static write or read with a new IdentityCollection. That collection records the
 * instances already handled, so a repeated reference is stored as its number alone. write emits an
 * identity int and then every field, and read must take the same values back in the same order and
 * type, so the two lists have to change together.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one entity; getParcel returns the very instance handed to the constructor or built by
 * read, since the field only stores the reference.
 */
public class TradeFollowEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.TradeFollowEntity> {

  private com.ralrenex.mobile.entitys.TradeFollowEntity tradeFollowEntity;

  public TradeFollowEntity$$Parcelable(com.ralrenex.mobile.entitys.TradeFollowEntity entity) {
    this.tradeFollowEntity = entity;
  }

  @Override
  public com.ralrenex.mobile.entitys.TradeFollowEntity getParcel() {
    return tradeFollowEntity;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts an empty IdentityCollection, so identity numbers only mean something
    // inside this one parcel.
    write(tradeFollowEntity, parcel, flags, new IdentityCollection());
  }

  /**
   * If the collection already knows the instance, only its identity key is written; otherwise it
   * is registered and the new key is followed by 22 field values. Strings go through writeString,
   * longs through writeLong, and ints and the one boolean through writeInt. The boolean is sent as
   * 1 or 0.
   */
  public static void write(com.ralrenex.mobile.entitys.TradeFollowEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means the instance is not yet in this collection, and that value is exactly what the test
    // below checks.
    int identity = identityMap.getKey(entity);
    if (identity != -1) {
      // A repeated reference costs one int, and read turns it back into the object it already
      // rebuilt, so both references again point at one instance.
      parcel.writeInt(identity);
    } else {
      //noinspection ConstantConditions
      parcel.writeInt(identityMap.put(entity));
      //noinspection ConstantConditions
      parcel.writeString(entity.totalCmd);
      //noinspection ConstantConditions
      parcel.writeInt(entity.itemType);
      //noinspection ConstantConditions
      parcel.writeString(entity.totalProfit);
      //noinspection ConstantConditions
      parcel.writeLong(entity.totalHours);
      //noinspection ConstantConditions
      parcel.writeInt(entity.followType);
      //noinspection ConstantConditions
      parcel.writeInt(entity.count);
      //noinspection ConstantConditions
      parcel.writeString(entity.followTradeId);
      //noinspection ConstantConditions
      parcel.writeString(entity.portrait);
      //noinspection ConstantConditions
      parcel.writeInt(entity.type);
      //noinspection ConstantConditions
      parcel.writeString(entity.followSell);
      //noinspection ConstantConditions
      parcel.writeString(entity.volume);
      //noinspection ConstantConditions
      parcel.writeString(entity.accountId);
      //noinspection ConstantConditions
      parcel.writeString(entity.mTabname);
      //noinspection ConstantConditions
      parcel.writeString(entity.id);
      //noinspection ConstantConditions
      parcel.writeInt(entity.haveCount);
      //noinspection ConstantConditions
      parcel.writeString(entity.yesterdayProfit);
      //noinspection ConstantConditions
      parcel.writeString(entity.screenname);
      //noinspection ConstantConditions
      parcel.writeString(entity.brokerName);
      //noinspection ConstantConditions
      parcel.writeInt(entity.isNeedBindMt4 ? 1 : 0);
      //noinspection ConstantConditions
      parcel.writeString(entity.tradeId);
      //noinspection ConstantConditions
      parcel.writeString(entity.followAccountid);
      //noinspection ConstantConditions
      parcel.writeInt(entity.direction);
    }
  }

  /**
   * No file descriptors are written, so the content flags are 0.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Rebuilds an entity from the parcel's current position, reading values in the order write
   * produced them. Example: if write sent the same entity twice into one collection, the first
   * read reserves a slot, creates the entity and reads its 22 fields. The second read finds that
   * identity already present and returns the same object without reading any fields. isNeedBindMt4
   * comes back true only for the int 1.
   */
  public static com.ralrenex.mobile.entitys.TradeFollowEntity read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved identity belongs to an instance still being built further up this read.
      // Returning it half-filled is refused, so the read stops with an exception.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.ralrenex.mobile.entitys.TradeFollowEntity) identityMap.get(identity);
    } 
    // The new, still empty entity is put under a freshly reserved slot before any field is read.
    // Once filled, it is registered again under the identity taken from the stream.
    int reservation = identityMap.reserve();
    com.ralrenex.mobile.entitys.TradeFollowEntity entity = new com.ralrenex.mobile.entitys.TradeFollowEntity();
    //noinspection ConstantConditions
    identityMap.put(reservation, entity);
    //noinspection ConstantConditions
    entity.totalCmd = parcel.readString();
    //noinspection ConstantConditions
    entity.itemType = parcel.readInt();
    //noinspection ConstantConditions
    entity.totalProfit = parcel.readString();
    //noinspection ConstantConditions
    entity.totalHours = parcel.readLong();
    //noinspection ConstantConditions
    entity.followType = parcel.readInt();
    //noinspection ConstantConditions
    entity.count = parcel.readInt();
    //noinspection ConstantConditions
    entity.followTradeId = parcel.readString();
    //noinspection ConstantConditions
    entity.portrait = parcel.readString();
    //noinspection ConstantConditions
    entity.type = parcel.readInt();
    //noinspection ConstantConditions
    entity.followSell = parcel.readString();
    //noinspection ConstantConditions
    entity.volume = parcel.readString();
    //noinspection ConstantConditions
    entity.accountId = parcel.readString();
    //noinspection ConstantConditions
    entity.mTabname = parcel.readString();
    //noinspection ConstantConditions
    entity.id = parcel.readString();
    //noinspection ConstantConditions
    entity.haveCount = parcel.readInt();
    //noinspection ConstantConditions
    entity.yesterdayProfit = parcel.readString();
    //noinspection ConstantConditions
    entity.screenname = parcel.readString();
    //noinspection ConstantConditions
    entity.brokerName = parcel.readString();
    //noinspection ConstantConditions
    entity.isNeedBindMt4 = parcel.readInt() == 1;
    //noinspection ConstantConditions
    entity.tradeId = parcel.readString();
    //noinspection ConstantConditions
    entity.followAccountid = parcel.readString();
    //noinspection ConstantConditions
    entity.direction = parcel.readInt();
    // This registration lets a later occurrence of the same identity in this collection return
    // this object instead of reading fields again.
    identityMap.put(identity, entity);
    return entity;
  }

  /**
   * Android looks up a public static field named CREATOR when it unparcels this wrapper type, so
   * the field must keep that name.
   */
  public static final Parcelable.Creator<com.ralrenex.mobile.entitys.TradeFollowEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.TradeFollowEntity$$Parcelable>() {
    @Override
    public com.ralrenex.mobile.entitys.TradeFollowEntity$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts an empty IdentityCollection, matching writeToParcel.
      return new com.ralrenex.mobile.entitys.TradeFollowEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.ralrenex.mobile.entitys.TradeFollowEntity$$Parcelable[] newArray(int size) {
      // Returns an array of the requested length with every slot null, as Parcelable.Creator
      // requires.
      return new com.ralrenex.mobile.entitys.TradeFollowEntity$$Parcelable[size];
    }
  };
}
