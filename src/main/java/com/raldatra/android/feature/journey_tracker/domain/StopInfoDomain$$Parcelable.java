/*
 * Writes a StopInfoDomain as its station code, name and scheduled time into a Parcel and reads it
 * back in the same order. It uses the shared IdentityCollection, so a stop object referenced from
 * two legs is written once and restored as one instance.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.util.date.ZonedInstant;

public class StopInfoDomain$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<StopInfoDomain> {
  private StopInfoDomain stopInfoDomain$$0;
  public static final Parcelable.Creator<StopInfoDomain$$Parcelable> CREATOR = new Creator<StopInfoDomain$$Parcelable>() {
    public StopInfoDomain$$Parcelable createFromParcel(Parcel parcel$$1) {
      return new StopInfoDomain$$Parcelable(StopInfoDomain$$Parcelable.read(parcel$$1, new org.parceler.IdentityCollection()));
    }

    public StopInfoDomain$$Parcelable[] newArray(int size) {
      return new StopInfoDomain$$Parcelable[size];
    }
  };

  public StopInfoDomain$$Parcelable(StopInfoDomain stopInfoDomain$$2) {
    this.stopInfoDomain$$0 = stopInfoDomain$$2;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(this.stopInfoDomain$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(StopInfoDomain stopInfoDomain$$1, Parcel parcel$$2, int flags, org.parceler.IdentityCollection identityMap$$0) {
    // A result of -1 from getKey marks an object not yet written to this parcel.
    int identity$$0 = identityMap$$0.getKey(stopInfoDomain$$1);
    if (identity$$0 != -1) {
      parcel$$2.writeInt(identity$$0);
    } else {
      parcel$$2.writeInt(identityMap$$0.put(stopInfoDomain$$1));
      parcel$$2.writeString(stopInfoDomain$$1.stationCode);
      parcel$$2.writeString(stopInfoDomain$$1.stationName);
      parcel$$2.writeParcelable(stopInfoDomain$$1.scheduledTime, flags);
    }
  }

  public static StopInfoDomain read(Parcel parcel$$3, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    // A reserved but unfinished identity signals a reference cycle and stops the read with an
    // exception.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (StopInfoDomain) identityMap$$1.get(identity$$1);
    } else {
      int key$$0 = identityMap$$1.reserve();
      StopInfoDomain stopInfoDomain$$3;
      String string$$0 = parcel$$3.readString();
      String string$$1 = parcel$$3.readString();
      ZonedInstant t$$0 = (ZonedInstant) parcel$$3.readParcelable(StopInfoDomain$$Parcelable.class.getClassLoader());
      stopInfoDomain$$3 = new StopInfoDomain(string$$0, string$$1, t$$0);
      identityMap$$1.put(key$$0, stopInfoDomain$$3);
      identityMap$$1.put(identity$$1, stopInfoDomain$$3);
      return stopInfoDomain$$3;
    }
  }

  public StopInfoDomain getParcel() {
    return this.stopInfoDomain$$0;
  }
}
