/*
 * Plain data object for one user, written by FirebaseStore.saveUser and read in fetchUserToken.
 * The getters set the property names in the database, and fields the class does not know are
 * ignored when reading.
 */
package lanberex.jbox;

@com.google.firebase.database.IgnoreExtraProperties
public class UserRecord {

    /**
     * Country code and phone number combined into one decimal string; fetchUserToken queries on
     * this field.
     */
    private String compositePhoneNumber;
    private int userCountryCode;
    private long userPhoneNumber;
    private String userToken;

    public UserRecord() {
        // Default constructor required for deserialization from the database
    }

    public UserRecord(String compositePhoneNumber, int userCountryCode, long userPhoneNumber, String userToken) {

        this.compositePhoneNumber = compositePhoneNumber;
        this.userCountryCode = userCountryCode;
        this.userPhoneNumber = userPhoneNumber;
        this.userToken = userToken;

    }

    public String getCompositePhoneNumber() {
        return compositePhoneNumber;
    }

    public int getUserCountryCode() {
        return userCountryCode;
    }

    public long getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public String getUserToken() {
        return userToken;
    }
}
