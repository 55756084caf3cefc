/*
 * Stored user row whose public fields Gson binds to the token, userid, nickname and username keys.
 */
package tw.com.qualevia.yesbear.model;

import com.google.gson.annotations.SerializedName;

public class DbUser {
    private static final long serialVersionUID = -2737065103251426637L;

    public Number _id;

    @SerializedName("token")
    public String token;

    @SerializedName("userid")
    public String userid;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("username")
    public String username;

    /**
     * Getters cover token, nickname and username; userid is read only through its public field.
     */
    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public void finalInit() {

    }
}
