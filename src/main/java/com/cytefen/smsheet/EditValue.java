/*
 * Carries the cell value being edited, which cannot be changed after construction, across Android
 * parcels. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * text, keyboardType, contacts, multistrings, image. Reordering either side misreads every later
 * field.
 */
package com.cytefen.smsheet;

import android.os.Parcel;
import android.os.Parcelable;

public final class EditValue implements Parcelable {
    
    public final String text;
    public final int keyboardType;
    public final Contact[] contacts;
    public final String[] multistrings;
    public final CellImage image;
    
    public EditValue(String text, Contact[] contacts, String[] multistrings, CellImage image, int keyboardType) {
        this.text = text;
        this.contacts = contacts;
        this.multistrings = multistrings;
        this.image = image;
        this.keyboardType = keyboardType;
    }
    
    /* Parcelable interface */
    
    public EditValue(Parcel in) {
        this.text = in.readString();
        this.keyboardType = in.readInt();
        
        // The class loader lets readParcelable find CellImage's creator when it restores image.
        ClassLoader classLoader = EditValue.class.getClassLoader();
        this.contacts = in.createTypedArray(Contact.CREATOR);
        this.multistrings = in.createStringArray();
        this.image = in.readParcelable(classLoader);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(keyboardType);
        
        // The typed and string arrays may be null, and the matching create calls on the reading
        // side restore null.
        dest.writeTypedArray(contacts, 0);
        dest.writeStringArray(multistrings);
        dest.writeParcelable(image, 0);
    }
    
    public static final Parcelable.Creator<EditValue> CREATOR = new Parcelable.Creator<EditValue>() {
        @Override
        public EditValue createFromParcel(Parcel in) {
            return new EditValue(in);
        }
        
        @Override
        public EditValue[] newArray(int size) {
            return new EditValue[size];
        }
    };
}
