/*
 * Two paper cutting modes that can cross a Binder call inside a Parcel. A mode is sent by its
 * constant name rather than by the int given to each constant, which the constructor discards.
 */
package gertec;

import android.os.Parcel;
import android.os.Parcelable;

public enum CuttingMode implements Parcelable {
    CUTTING_MODE_HALT(0),
    CUTTING_MODE_FULL(1);
    
    public static final Parcelable.Creator<CuttingMode> CREATOR = new Parcelable.Creator<CuttingMode>() {

        @Override // android.os.Parcelable.Creator
        public CuttingMode createFromParcel(Parcel parcel) {
            // Reads back the name written by writeToParcel; an unknown name makes valueOf throw.
            return CuttingMode.valueOf(parcel.readString());
        }

        @Override // android.os.Parcelable.Creator
        public CuttingMode[] newArray(int size) {
            return new CuttingMode[size];
        }
    };

    CuttingMode(int value) {}

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name());
    }
}
