/*
 * Writes a JourneyTrackerDomain, with its two scheduled times and its list of legs, into a Parcel
 * and reads it back. It shares one IdentityCollection with the leg and stop readers, so repeated
 * objects are written once and restored as shared instances.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Iterator;

public class JourneyTrackerDomain$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<JourneyTrackerDomain> {
  private JourneyTrackerDomain journeyTrackerDomain$$0;
  public static final Creator<JourneyTrackerDomain$$Parcelable> CREATOR = new Creator<JourneyTrackerDomain$$Parcelable>() {
    public JourneyTrackerDomain$$Parcelable createFromParcel(Parcel parcel$$1) {
      return new JourneyTrackerDomain$$Parcelable(JourneyTrackerDomain$$Parcelable.read(parcel$$1, new org.parceler.IdentityCollection()));
    }

    public JourneyTrackerDomain$$Parcelable[] newArray(int size) {
      return new JourneyTrackerDomain$$Parcelable[size];
    }
  };

  public JourneyTrackerDomain$$Parcelable(JourneyTrackerDomain journeyTrackerDomain$$2) {
    this.journeyTrackerDomain$$0 = journeyTrackerDomain$$2;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(this.journeyTrackerDomain$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  /**
   * Times go through writeParcelable, so ZonedInstant must itself be Parcelable, and they are read
   * back with this class's class loader.
   */
  public static void write(JourneyTrackerDomain journeyTrackerDomain$$1, Parcel parcel$$2, int flags, org.parceler.IdentityCollection identityMap$$0) {
    int x$$0_vIdentity$$0 = identityMap$$0.getKey(journeyTrackerDomain$$1);
    if (x$$0_vIdentity$$0 != -1) {
      parcel$$2.writeInt(x$$0_vIdentity$$0);
    } else {
      parcel$$2.writeInt(identityMap$$0.put(journeyTrackerDomain$$1));
      parcel$$2.writeParcelable(journeyTrackerDomain$$1.scheduledDepartureTime, flags);
      parcel$$2.writeParcelable(journeyTrackerDomain$$1.scheduledArrivalTime, flags);
      // A null list is encoded as count -1, and a list as its size followed by each leg. For
      // example, two legs write 2, then leg 0, then leg 1.
      if (journeyTrackerDomain$$1.legs == null) {
        parcel$$2.writeInt(-1);
      } else {
        parcel$$2.writeInt(journeyTrackerDomain$$1.legs.size());
        Iterator i$$0_vCollection$$0 = journeyTrackerDomain$$1.legs.iterator();

        while (i$$0_vCollection$$0.hasNext()) {
          JourneyLegDomain legDomain$$0 = (JourneyLegDomain) i$$0_vCollection$$0.next();
          JourneyLegDomain$$Parcelable.write(legDomain$$0, parcel$$2, flags, identityMap$$0);
        }
      }
    }
  }

  public static JourneyTrackerDomain read(Parcel parcel$$3, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (JourneyTrackerDomain) identityMap$$1.get(identity$$1);
    } else {
      // Reserving the key before reading the legs lets the identity map detect a leg that refers
      // back to this journey.
      int key$$2 = identityMap$$1.reserve();
      JourneyTrackerDomain journeyTrackerDomain$$3;
      ZonedInstant t$$1 = (ZonedInstant) parcel$$3.readParcelable(JourneyTrackerDomain$$Parcelable.class.getClassLoader());
      ZonedInstant t$$2 = (ZonedInstant) parcel$$3.readParcelable(JourneyTrackerDomain$$Parcelable.class.getClassLoader());
      ArrayList arrayList$$3;
      int n$$9 = parcel$$3.readInt();
      // Any negative count restores a null list; otherwise exactly n legs are read, in the order
      // they were written.
      if (n$$9 < 0) {
        arrayList$$3 = null;
      } else {
        arrayList$$3 = new ArrayList(n$$9);

        for (int i$$8 = 0; i$$8 < n$$9; ++i$$8) {
          arrayList$$3.add(JourneyLegDomain$$Parcelable.read(parcel$$3, identityMap$$1));
        }
      }

      // The constructor wraps the restored list in an unmodifiable view.
      journeyTrackerDomain$$3 = new JourneyTrackerDomain(t$$1, t$$2, arrayList$$3);
      identityMap$$1.put(key$$2, journeyTrackerDomain$$3);
      identityMap$$1.put(identity$$1, journeyTrackerDomain$$3);
      return journeyTrackerDomain$$3;
    }
  }

  public JourneyTrackerDomain getParcel() {
    return this.journeyTrackerDomain$$0;
  }
}
