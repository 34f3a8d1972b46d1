/*
 * Carries a SocietyDetailEntity through an Android Parcel as a Parcelable that Parceler can also
 * unwrap. writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the
 * static write and read. Those methods stream an identity key and then every field as an
 * unlabelled sequence. read must therefore consume values in exactly the order and types that
 * write produced them.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SocietyDetailEntity$$Parcelable implements Parcelable, ParcelWrapper<SocietyDetailEntity> {
  private SocietyDetailEntity societyDetailEntity;

  public SocietyDetailEntity$$Parcelable(SocietyDetailEntity entity) {
    societyDetailEntity = entity;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The IdentityCollection is new for each call, so repeated instances are recognised only
    // within this one write.
    write(societyDetailEntity, parcel, flags, new IdentityCollection());
  }

  public static SocietyDetailEntity read(Parcel parcel, IdentityCollection identityMap) {
    int key = parcel.readInt();
    // An instance already read under this key is shared instead of read again.
    if (identityMap.containsKey(key)) {
      // A key still marked reserved has no finished instance behind it, so reading stops with an
      // exception instead of returning a placeholder.
      if (identityMap.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (SocietyDetailEntity) identityMap.get(key);
    }
    // The new entity is registered under a reserved slot before its fields are read, and again
    // under the stream key once they are all set.
    int reservation = identityMap.reserve();
    SocietyDetailEntity entity = new SocietyDetailEntity();
    identityMap.put(reservation, entity);
    // Order and types mirror write exactly: profitCount is an int, then totalVolume a double.
    // Reading a double where an int was written would misalign every value after it.
    entity.profitCount = parcel.readInt();
    entity.totalVolume = parcel.readDouble();
    entity.maxLossPoints = parcel.readDouble();
    entity.brokerid = parcel.readString();
    entity.followCount = parcel.readInt();
    entity.totalProfit = parcel.readDouble();
    entity.focus = parcel.readString();
    entity.remark = parcel.readString();
    entity.maxImum = parcel.readDouble();
    entity.totalRecharge = parcel.readDouble();
    entity.equity = parcel.readDouble();
    entity.tradeStyle = parcel.readString();
    entity.followBalanceTotal = parcel.readDouble();
    entity.tradeName = parcel.readString();
    entity.incomeRateAll = parcel.readDouble();
    entity.totalLoss = parcel.readDouble();
    entity.balance = parcel.readDouble();
    entity.winprecent = parcel.readDouble();
    entity.maxProfitPoints = parcel.readDouble();
    entity.profitPro = parcel.readDouble();
    entity.tradeCycle = parcel.readString();
    entity.avgProfitMoney = parcel.readDouble();
    entity.lossCount = parcel.readInt();
    entity.avgTradeDayCount = parcel.readDouble();
    entity.avgTranTime = parcel.readLong();
    entity.brokeralias = parcel.readString();
    entity.level = parcel.readString();
    entity.lastCloseTime = parcel.readString();
    entity.totalWithdraw = parcel.readDouble();
    entity.activityPoint = parcel.readDouble();
    entity.tranNumber = parcel.readInt();
    entity.lossPoints = parcel.readDouble();
    entity.profitLv = parcel.readDouble();
    entity.profitPoints = parcel.readDouble();
    entity.resultLoginBalance = parcel.readDouble();
    entity.followFreeze = parcel.readDouble();
    entity.avgLossMoney = parcel.readDouble();
    entity.resultTradeId = parcel.readString();
    // Storing under the stream key lets a later occurrence of the same key, which write emits for
    // a repeated instance, return this object.
    identityMap.put(key, entity);
    return entity;
  }

  public static void write(SocietyDetailEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey returns -1 for an entity not yet written into this collection; a known entity is sent
    // as its key alone.
    int key = identityMap.getKey(entity);
    if (key != -1) {
      parcel.writeInt(key);
      return;
    }
    // put assigns a new key, written ahead of the fields so read can register the instance under
    // the same number.
    parcel.writeInt(identityMap.put(entity));
    // A field added to SocietyDetailEntity must be written here and read at the same position in
    // read, or it is lost in transit.
    parcel.writeInt(entity.profitCount);
    parcel.writeDouble(entity.totalVolume);
    parcel.writeDouble(entity.maxLossPoints);
    parcel.writeString(entity.brokerid);
    parcel.writeInt(entity.followCount);
    parcel.writeDouble(entity.totalProfit);
    parcel.writeString(entity.focus);
    parcel.writeString(entity.remark);
    parcel.writeDouble(entity.maxImum);
    parcel.writeDouble(entity.totalRecharge);
    parcel.writeDouble(entity.equity);
    parcel.writeString(entity.tradeStyle);
    parcel.writeDouble(entity.followBalanceTotal);
    parcel.writeString(entity.tradeName);
    parcel.writeDouble(entity.incomeRateAll);
    parcel.writeDouble(entity.totalLoss);
    parcel.writeDouble(entity.balance);
    parcel.writeDouble(entity.winprecent);
    parcel.writeDouble(entity.maxProfitPoints);
    parcel.writeDouble(entity.profitPro);
    parcel.writeString(entity.tradeCycle);
    parcel.writeDouble(entity.avgProfitMoney);
    parcel.writeInt(entity.lossCount);
    parcel.writeDouble(entity.avgTradeDayCount);
    parcel.writeLong(entity.avgTranTime);
    parcel.writeString(entity.brokeralias);
    parcel.writeString(entity.level);
    parcel.writeString(entity.lastCloseTime);
    parcel.writeDouble(entity.totalWithdraw);
    parcel.writeDouble(entity.activityPoint);
    parcel.writeInt(entity.tranNumber);
    parcel.writeDouble(entity.lossPoints);
    parcel.writeDouble(entity.profitLv);
    parcel.writeDouble(entity.profitPoints);
    parcel.writeDouble(entity.resultLoginBalance);
    parcel.writeDouble(entity.followFreeze);
    parcel.writeDouble(entity.avgLossMoney);
    // Parcel.writeString accepts null and readString returns it as null, so unset String fields
    // survive the round trip.
    parcel.writeString(entity.resultTradeId);
  }

  @Override
  public SocietyDetailEntity getParcel() {
    return societyDetailEntity;
  }

  /**
   * Android finds this public static CREATOR to rebuild the wrapper; each createFromParcel uses a
   * fresh IdentityCollection to match writeToParcel.
   */
  public static final Parcelable.Creator<SocietyDetailEntity$$Parcelable> CREATOR = new Parcelable.Creator<SocietyDetailEntity$$Parcelable>() {
    @Override
    public SocietyDetailEntity$$Parcelable createFromParcel(Parcel parcel) {
      return new SocietyDetailEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public SocietyDetailEntity$$Parcelable[] newArray(int size) {
      return new SocietyDetailEntity$$Parcelable[size];
    }
  };
}
