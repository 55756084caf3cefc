/*
 * Read-only response holder for a token update, carrying only its code.
 */
package tw.com.qualevia.yesbear.kay.bean;

public class UpdateFCMToken {
    private String code;

    public String getCode() {
        return code;
    }
}
