/*
 * Read-only holder for a reply's code and message string; nothing here sets the fields.
 */
package tw.com.qualevia.yesbear.kay.bean;

public class RegisterData {
    private String code;

    public String getCode() {
        return code;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }
}
