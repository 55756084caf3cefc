/*
 * Read-only upload response holding a code, a message and an UploadTickerData payload, with
 * getters only.
 */
package tw.com.qualevia.yesbear.kay.bean;

public class UploadTicker {
    private String code;

    public String getCode() {
        return code;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    private UploadTickerData data;

    public UploadTickerData getData() {
        return data;
    }
}
