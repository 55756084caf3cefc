/*
 * Read-only response holder with a code and a list of CheckData rows, and no setters.
 */
package tw.com.qualevia.yesbear.kay.bean;

import java.util.List;

public class Check {
    private String code;

    public String getCode() {
        return code;
    }

    private List<CheckData> data;

    public List<CheckData> getData() {
        return data;
    }
}
