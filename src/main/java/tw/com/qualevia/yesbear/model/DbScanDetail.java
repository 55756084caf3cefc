/*
 * Row for a stored scan, whose public fields Gson binds to the same JSON keys that ScanDetailData
 * uses.
 */
package tw.com.qualevia.yesbear.model;

import com.google.gson.annotations.SerializedName;

public class DbScanDetail{

    private static final long serialVersionUID = -2737065103251426637L;

    public Number _id;

    @SerializedName("qrcode")
    public String qrcode;

    @SerializedName("memberid")
    public String memberid;

    @SerializedName("scanseq")
    public String scanseq;

    @SerializedName("scandate")
    public String scandate;

    public void finalInit(){

    }
}
