/*
 * Read-only holder of one member's nc_status string, in the format the class comment gives.
 */
package tw.com.qualevia.yesbear.kay.bean;

/**
 * nc_status is "level,gift1,nextEatDate", or empty before the first write.
 */
public class CheckData {
    private String nc_status;

    public String getNc_status() {
        return nc_status;
    }
}
