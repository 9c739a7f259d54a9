/*
 * Carries a season's description, poster and title, and can be passed between Android components
 * as either Serializable or Parcelable. The parcel constructor and writeToParcel must keep the
 * same field order, because CREATOR rebuilds each instance by reading the strings back in
 * sequence.
 */
package co.cytero.core.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeriesSeason(
        @SerializedName("description")   var description: String?,
        @SerializedName("poster")       var poster: String?,
        @SerializedName("title")        var title: String?
) : Serializable, Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {}

    /**
     * The write order here must match the read order in the secondary constructor: description,
     * then poster, then title.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(poster)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesSeason> {
        override fun createFromParcel(parcel: Parcel): SeriesSeason {
            return SeriesSeason(parcel)
        }

        override fun newArray(size: Int): Array<SeriesSeason?> {
            return arrayOfNulls(size)
        }
    }
}
