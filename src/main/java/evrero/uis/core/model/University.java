/*
 * Holds one university's settings, read by Gson from the listed JSON keys, and passes them between
 * Android components as a Parcelable. writeToParcel packs all twelve string fields into one string
 * array, and the Parcel constructor reads them back by position. Both orders must therefore stay
 * the same, and a new field has to be added to both lists and to the array size. The has* checks
 * treat a flag string as on unless it is null or exactly "0".
 */
package evrero.uis.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class University implements Parcelable {
    /**
     * A raw Creator whose createFromParcel hands the parcel to the Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public University createFromParcel(Parcel source) {
            return new University(source);
        }

        @Override
        public University[] newArray(int size) {
            return new University[size];
        }

    };
    @SerializedName("UniversityID")
    public String id;

    @SerializedName("UniversityName")
    public String name;

    @SerializedName("WebsiteUrl")
    public String website;

    @SerializedName("StudentService")
    public String serviceUrl;

    @SerializedName("BanknetAgentID")
    public String banknetAgentId;

    @SerializedName("NewsUrl")
    public String newsUrl;

    @SerializedName("EofficeService")
    public String eOfficeServiceUrl;

    @SerializedName("OneGateService")
    public String oneGateServiceUrl;

    @SerializedName("Ads")
    public String ads;

    @SerializedName("SOAPAction")
    public String nameSpace;

    @SerializedName("Eoffice")
    public String eOffice;

    @SerializedName("OneGateService1")
    public String oneGate;

    public University() {

    }

    public University(Parcel in) {
        // The size must equal the twelve entries written by writeToParcel, because
        // Parcel.readStringArray rejects an array whose length differs from the stored one.
        String[] data = new String[12];

        in.readStringArray(data);

        // The indexes follow the field order in writeToParcel; for example, index 3 is the fourth
        // entry written, serviceUrl.
        this.id = data[0];
        this.name = data[1];
        this.website = data[2];
        this.serviceUrl = data[3];
        this.banknetAgentId = data[4];
        this.newsUrl = data[5];
        this.eOfficeServiceUrl = data[6];
        this.oneGateServiceUrl = data[7];
        this.ads = data[8];
        this.nameSpace = data[9];
        this.eOffice = data[10];
        this.oneGate = data[11];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.id,
                this.name,
                this.website,
                this.serviceUrl,
                this.banknetAgentId,
                this.newsUrl,
                this.eOfficeServiceUrl,
                this.oneGateServiceUrl,
                this.ads,
                this.nameSpace,
                this.eOffice,
                this.oneGate});
    }

    /**
     * Any value other than null or exactly "0" counts as on, so both "1" and "2" give true.
     * hasEOffice and hasOneGate follow the same rule.
     */
    public boolean hasAds() {
        return ads != null && !ads.equals("0");
    }

    public boolean hasEOffice() {
        return eOffice != null && !eOffice.equals("0");
    }

    public boolean hasOneGate() {
        return oneGate != null && !oneGate.equals("0");
    }
}
