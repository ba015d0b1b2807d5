/*
 * Writes a JourneyLegDomain into an Android Parcel and reads it back, for saving and restoring
 * state through Parceler's ParcelWrapper. Both directions share an IdentityCollection with the
 * nested StopInfoDomain writers and readers. An object met twice in one parcel is therefore
 * written once and restored as one shared instance. read must consume fields in exactly the order
 * write produced them.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.TrainBrand;
import com.raldatra.android.http.model.TransportType;

public class JourneyLegDomain$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<JourneyLegDomain> {
  private JourneyLegDomain journeyLegDomain$$0;
  public static final Parcelable.Creator<JourneyLegDomain$$Parcelable> CREATOR = new Creator<JourneyLegDomain$$Parcelable>() {
    public JourneyLegDomain$$Parcelable createFromParcel(Parcel parcel$$1) {
      return new JourneyLegDomain$$Parcelable(JourneyLegDomain$$Parcelable.read(parcel$$1, new org.parceler.IdentityCollection()));
    }

    public JourneyLegDomain$$Parcelable[] newArray(int size) {
      return new JourneyLegDomain$$Parcelable[size];
    }
  };

  public JourneyLegDomain$$Parcelable(JourneyLegDomain journeyLegDomain$$2) {
    this.journeyLegDomain$$0 = journeyLegDomain$$2;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(this.journeyLegDomain$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  /**
   * Each record starts with an int identity. A known object writes only its existing key; a new
   * one gets a fresh key followed by its fields. For example, if one StopInfoDomain is both this
   * leg's destination and the next leg's origin, its second occurrence costs a single int.
   */
  public static void write(JourneyLegDomain journeyLegDomain$$1, Parcel parcel$$2, int flags, org.parceler.IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(journeyLegDomain$$1);
    if (identity$$0 != -1) {
      parcel$$2.writeInt(identity$$0);
    } else {
      parcel$$2.writeInt(identityMap$$0.put(journeyLegDomain$$1));
      parcel$$2.writeString(journeyLegDomain$$1.trainNumber);
      parcel$$2.writeString(journeyLegDomain$$1.trainCompleteName);
      StopInfoDomain$$Parcelable.write(journeyLegDomain$$1.origin, parcel$$2, flags, identityMap$$0);
      StopInfoDomain$$Parcelable.write(journeyLegDomain$$1.destination, parcel$$2, flags, identityMap$$0);
      Carrier vOfCarrier = journeyLegDomain$$1.carrier;
      // Enums are stored by name, with null kept as a null string. Renaming or removing a constant
      // makes Enum.valueOf throw when restoring a parcel written before the change.
      parcel$$2.writeString((vOfCarrier == null ? null : vOfCarrier.name()));
      TrainBrand vOfBrand = journeyLegDomain$$1.brand;
      parcel$$2.writeString(vOfBrand == null ? null : vOfBrand.name());
      TransportType vOfTransportationMean = journeyLegDomain$$1.transportationMean;
      parcel$$2.writeString(vOfTransportationMean == null ? null : vOfTransportationMean.name());
      parcel$$2.writeString(journeyLegDomain$$1.serviceProviderName);
    }
  }

  public static JourneyLegDomain read(Parcel parcel$$3, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    // An identity already in the map returns the stored instance. An identity that is only
    // reserved means this object is still being built further up the stack, so reading it again
    // would form a cycle and an exception is thrown.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (JourneyLegDomain) identityMap$$1.get(identity$$1);
    } else {
      // The key is reserved before the nested stop readers run, so a reference back to this leg
      // during those reads is detected as a cycle.
      int key$$0 = identityMap$$1.reserve();
      JourneyLegDomain journeyLegDomain$$3;
      String string$$4 = parcel$$3.readString();
      String string$$5 = parcel$$3.readString();
      StopInfoDomain stopInfoDomain$$0 = StopInfoDomain$$Parcelable.read(parcel$$3, identityMap$$1);
      StopInfoDomain stopInfoDomain$$1 = StopInfoDomain$$Parcelable.read(parcel$$3, identityMap$$1);
      String vParcel$$1 = parcel$$3.readString();
      Carrier carrier$$1 = vParcel$$1 == null ? null : (Carrier) Enum.valueOf(Carrier.class, vParcel$$1);
      String vParcel$$2 = parcel$$3.readString();
      TrainBrand brand$$1 = vParcel$$2 == null ? null : (TrainBrand) Enum.valueOf(TrainBrand.class, vParcel$$2);
      String vParcel$$3 = parcel$$3.readString();
      TransportType brand$$2 = vParcel$$3 == null ? null : (TransportType) Enum.valueOf(TransportType.class, vParcel$$3);
      String string$$6 = parcel$$3.readString();
      // Arguments follow the parameter order of JourneyLegDomain's constructor, which matches the
      // order in which the fields were read.
      journeyLegDomain$$3 = new JourneyLegDomain(string$$4, string$$5, stopInfoDomain$$0, stopInfoDomain$$1, carrier$$1, brand$$1, brand$$2, string$$6);
      // Registered under both the reserved key and the parcel's identity, so later references to
      // that identity resolve to this same instance.
      identityMap$$1.put(key$$0, journeyLegDomain$$3);
      identityMap$$1.put(identity$$1, journeyLegDomain$$3);
      return journeyLegDomain$$3;
    }
  }

  public JourneyLegDomain getParcel() {
    return this.journeyLegDomain$$0;
  }
}
