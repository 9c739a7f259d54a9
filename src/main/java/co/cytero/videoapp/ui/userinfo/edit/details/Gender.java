package co.cytero.videoapp.ui.userinfo.edit.details;

/**
 * Genders offered on the profile. The API value is what the server stores (none for Unspecified);
 * selectedName is shown for the chosen value and dropName in the drop-down list.
 */
public enum Gender {
    /**
     * getApiValue returns null for Unspecified and getSelectedName returns empty text, so callers
     * must handle both.
     */
    Unspecified(null, "", "Not specified"),
    Female("female", "Female", "Female"),
    Male("male", "Male", "Male");

    private final String mApiValue;
    private final String mSelectedName;
    private final String mDropName;

    Gender(String apiValue, String selectedName, String dropName) {
        mApiValue = apiValue;
        mSelectedName = selectedName;
        mDropName = dropName;
    }

    /**
     * Null only for Unspecified.
     */
    public String getApiValue() {
        return mApiValue;
    }

    public String getSelectedName() {
        return mSelectedName;
    }

    public String getDropName() {
        return mDropName;
    }
}
