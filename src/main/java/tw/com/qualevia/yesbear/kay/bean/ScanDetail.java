/*
 * Carries the scandetail reply: a code, a message and the list of scanned rows, with no setters.
 */
package tw.com.qualevia.yesbear.kay.bean;

import java.util.List;

public class ScanDetail {
    private String code;

    public String getCode() {
        return code;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    private List<ScanDetailData> data;

    public List<ScanDetailData> getData() {
        return data;
    }
}
