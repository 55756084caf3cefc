/*
 * One scanned row of a ScanDetail reply, with QR code, member id, scan sequence and scan date all
 * kept as strings.
 */
package tw.com.qualevia.yesbear.kay.bean;

public class ScanDetailData {
    private String qrcode;

    public String getQrcode() {
        return qrcode;
    }

    private String memberid;

    public String getMemberid() {
        return memberid;
    }

    private String scanseq;

    public String getScanseq() {
        return scanseq;
    }

    private String scandate;

    public String getScandate() {
        return scandate;
    }
}
