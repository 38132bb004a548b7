/*
 * Gson target whose University key holds the array of universities.
 */
package evrero.uis.core.model;

import com.google.gson.annotations.SerializedName;

public class UniversityHolder {
    @SerializedName("University")
    public University[] data;
}
