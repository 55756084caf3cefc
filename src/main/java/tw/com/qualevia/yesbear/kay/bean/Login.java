/*
 * Read-only login response holding a code, a message and the member as a DbUser, with getters
 * only.
 */
package tw.com.qualevia.yesbear.kay.bean;

import tw.com.qualevia.yesbear.model.DbUser;

public class Login {
    private String code;

    public String getCode() {
        return code;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    /**
     * The member row; null when the phone or password is wrong.
     */
    private DbUser data;

    public DbUser getData() {
        return data;
    }
}
