package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The user's e-mail and names, sent with the install's id when the shipping address is saved.
 */
public class UserServerRequest {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    public UserServerRequest(String uuid, String email, String firstName, String lastName) {
        this.uuid = uuid;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
