/*
 * Read-only registration response holding a code, a message and a RegisterData payload.
 */
package tw.com.qualevia.yesbear.kay.bean;

public class Register {
    private String code;

    public String getCode() {
        return code;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    private RegisterData data;

    public RegisterData getData() {
        return data;
    }
}
