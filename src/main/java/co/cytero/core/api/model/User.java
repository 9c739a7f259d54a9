/*
 * User profile filled by Gson. Every field has a getter, and all but the id also have a setter, so
 * only parsing sets the id. getDisplayName builds a single label from the two name parts.
 */
package co.cytero.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user's profile. Gender and date of birth are kept in their API form.
 */
public class User implements Serializable {
    /**
     * Taken from the JSON key "_id".
     */
    @SerializedName("_id")
    private String mId;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("firstName")
    private String mFirstName;
    @SerializedName("lastName")
    private String mLastName;
    @SerializedName("gender")
    private String mGender;
    /**
     * Held as a string here, while ChangeUserDetailsBody types date of birth as an Int.
     */
    @SerializedName("dateOfBirth")
    private String mDateOfBirth;

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        mDateOfBirth = dateOfBirth;
    }

    /**
     * First and last name joined by a space, leaving out empty parts; "" when both are empty.
     */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike, so a null first name falls through to the
        // last name alone.
        if (TextUtils.isEmpty(mFirstName)) {
            return TextUtils.isEmpty(mLastName) ? "" : mLastName;
        }
        // Example: "A" and "B" give "A B"; "A" and null give "A".
        return TextUtils.isEmpty(mLastName) ? mFirstName : mFirstName + " " + mLastName;
    }
}
