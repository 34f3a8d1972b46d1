/*
 * Carries a TradeEntity and its list of TradeOrderEntity items through an Android Parcel. The
 * static write and read stream an identity key, then String fields, a count-prefixed order list
 * and the remaining Strings, in one fixed order that both sides must share. Each order goes
 * through TradeOrderEntity$$Parcelable with the same IdentityCollection, so one key space covers
 * the whole graph.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TradeEntity$$Parcelable implements Parcelable, ParcelWrapper<TradeEntity> {
  private TradeEntity tradeEntity;

  public TradeEntity$$Parcelable(TradeEntity entity) {
    tradeEntity = entity;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(tradeEntity, parcel, flags, new IdentityCollection());
  }

  public static TradeEntity read(Parcel parcel, IdentityCollection identityMap) {
    int key = parcel.readInt();
    // An instance already read under this key is shared instead of read again.
    if (identityMap.containsKey(key)) {
      if (identityMap.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (TradeEntity) identityMap.get(key);
    }
    int reservation = identityMap.reserve();
    TradeEntity entity = new TradeEntity();
    identityMap.put(reservation, entity);
    entity.usable = parcel.readString();
    entity.signalSource = parcel.readString();
    entity.surplusPrice = parcel.readString();
    entity.floatResult = parcel.readString();
    entity.netWorth = parcel.readString();
    ArrayList<TradeOrderEntity> list;
    // The count precedes the orders: -1 rebuilds a null list, 0 an empty one, and 3 reads three
    // orders in the order they were written.
    int count = parcel.readInt();
    if (count < 0) {
      list = null;
    } else {
      list = new ArrayList<>(count);
      for (int i = 0; i < count; i++) {
        // Each order is read with the same identityMap that write used for it, so the key
        // numbering on both sides stays in step.
        list.add(TradeOrderEntity$$Parcelable.read(parcel, identityMap));
      }
    }
    entity.orders = list;
    entity.used = parcel.readString();
    entity.earnest = parcel.readString();
    entity.tradeId = parcel.readString();
    // The stream key registers the finished entity, so a repeated key later in the same Parcel
    // returns it.
    identityMap.put(key, entity);
    return entity;
  }

  public static void write(TradeEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    int key = identityMap.getKey(entity);
    if (key != -1) {
      parcel.writeInt(key);
      return;
    }
    parcel.writeInt(identityMap.put(entity));
    parcel.writeString(entity.usable);
    parcel.writeString(entity.signalSource);
    parcel.writeString(entity.surplusPrice);
    parcel.writeString(entity.floatResult);
    parcel.writeString(entity.netWorth);
    // The order list sits between netWorth and used on both sides; moving it in only one method
    // would misread every later field.
    if (entity.orders == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(entity.orders.size());
      for (TradeOrderEntity order : entity.orders) {
        TradeOrderEntity$$Parcelable.write(order, parcel, flags, identityMap);
      }
    }
    parcel.writeString(entity.used);
    parcel.writeString(entity.earnest);
    parcel.writeString(entity.tradeId);
  }

  @Override
  public TradeEntity getParcel() {
    return tradeEntity;
  }

  public static final Parcelable.Creator<TradeEntity$$Parcelable> CREATOR = new Parcelable.Creator<TradeEntity$$Parcelable>() {
    @Override
    public TradeEntity$$Parcelable createFromParcel(Parcel parcel) {
      // Each rebuild starts its own IdentityCollection, matching writeToParcel.
      return new TradeEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public TradeEntity$$Parcelable[] newArray(int size) {
      return new TradeEntity$$Parcelable[size];
    }
  };
}
