/*
 * Carries six string fields of a member or server record between Android components by flattening
 * them into a Parcel. writeToParcel and readFromParcel handle the fields in the same order, and
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.os.Parcel;
import android.os.Parcelable;

public class Man_Info implements Parcelable {

    public String man_key1;
    public String man_results;
    public String man_records;
    public String man_serverip;
    public String man_pdaver;
    public String man_companytel;

    public Man_Info(String man_key1, String man_results, String man_records, String man_serverip, String man_pdaver, String man_companytel) {
        super();
        this.man_key1 = man_key1;
        this.man_results = man_results;
        this.man_records = man_records;
        this.man_serverip = man_serverip;
        this.man_pdaver = man_pdaver;
        this.man_companytel = man_companytel;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; fields are read back by
     * position, not by name.
     */
    public Man_Info(Parcel src) {
        readFromParcel(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format. Adding or reordering a field here needs the same change
        // in readFromParcel, or every later field lands in the wrong member.
        dest.writeString(man_key1);
        dest.writeString(man_results);
        dest.writeString(man_records);
        dest.writeString(man_serverip);
        dest.writeString(man_pdaver);
        dest.writeString(man_companytel);
    }

    private void readFromParcel(Parcel in) {
        man_key1 = in.readString();
        man_results = in.readString();
        man_records = in.readString();
        man_serverip = in.readString();
        man_pdaver = in.readString();
        man_companytel = in.readString();
    }

    public static final Creator<Man_Info> CREATOR = new Creator<Man_Info>() {
        @Override
        public Man_Info createFromParcel(Parcel in) {
            return new Man_Info(in);
        }

        @Override
        public Man_Info[] newArray(int size) {
            return new Man_Info[size];
        }
    };
}
