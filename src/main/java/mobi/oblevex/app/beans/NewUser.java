/*
 * Gson body of a new backend user: the install's id plus names and e-mail, serialized under the
 * snake_case keys given by the annotations.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The backend user made at checkout from the first stored address.
 */
public class NewUser {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    public NewUser(String uuid, String firstName, String lastName, String email) {
        this.uuid = uuid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
