/*
 * Builds one Rx observable per server procedure, and all of them post to the same endpoint, the
 * base URL from ApiEndPoint plus POST_URL. Each request sends a fixed database field, a procedure
 * name, and the caller's map serialized as a JSON string under the args field. The six methods
 * differ only in the procedure name and the bean class the JSON reply is parsed into. Nothing is
 * cached: each call builds a fresh request and reads the base URL again, so a change to the
 * yesbear.base_url property applies to later calls.
 */
package tw.com.qualevia.yesbear.kay.api;

import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONObject;

import tw.com.qualevia.yesbear.kay.bean.Check;
import tw.com.qualevia.yesbear.kay.bean.Login;
import tw.com.qualevia.yesbear.kay.bean.Register;
import tw.com.qualevia.yesbear.kay.bean.ScanDetail;
import tw.com.qualevia.yesbear.kay.bean.UpdateFCMToken;
import tw.com.qualevia.yesbear.kay.bean.UploadTicker;

import static tw.com.qualevia.yesbear.kay.api.ApiEndPoint.POST_URL;
import static tw.com.qualevia.yesbear.kay.api.ApiEndPoint.getBaseUrl;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.ARGS;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.DB;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.NAME;

public class Observables {
    public static Observable<Register> getRegisterObservable(Map<String, String> params) {
        // new JSONObject(map) turns each entry into a JSON string member, e.g. {userid=7} becomes
        // {"userid":"7"}, and an empty map yields {}.
        JSONObject paramsObject = new JSONObject(params);
        // The URL is the base plus POST_URL with no separator added, so any base URL must end in a
        // slash, as the production one does.
        return Rx2AndroidNetworking.post(getBaseUrl() + POST_URL)
                .addBodyParameter(DB, "nightcity")
                .addBodyParameter(NAME, "regmember")
                .addBodyParameter(ARGS, paramsObject.toString())
                .build()
                .getObjectObservable(Register.class);
    }

    /**
     * Same shape as registration, but calls the checklogin procedure and parses the reply as
     * Login.
     */
    public static Observable<Login> getLoginObservable(Map<String, String> params) {
        JSONObject paramsObject = new JSONObject(params);
        return Rx2AndroidNetworking.post(getBaseUrl() + POST_URL)
                .addBodyParameter(DB, "nightcity")
                .addBodyParameter(NAME, "checklogin")
                .addBodyParameter(ARGS, paramsObject.toString())
                .build()
                .getObjectObservable(Login.class);
    }

    /**
     * The reply is parsed into ScanDetail, whose data field carries a list of ScanDetailData rows.
     */
    public static Observable<ScanDetail> getScanDetailObservable(Map<String, String> params) {
        JSONObject paramsObject = new JSONObject(params);
        return Rx2AndroidNetworking.post(getBaseUrl() + POST_URL)
                .addBodyParameter(DB, "nightcity")
                .addBodyParameter(NAME, "scandetail")
                .addBodyParameter(ARGS, paramsObject.toString())
                .build()
                .getObjectObservable(ScanDetail.class);
    }

    /**
     * Posts to the scanrecord procedure and parses the reply as UploadTicker.
     */
    public static Observable<UploadTicker> getUploadTickerObservable(Map<String, String> params) {
        JSONObject paramsObject = new JSONObject(params);
        return Rx2AndroidNetworking.post(getBaseUrl() + POST_URL)
                .addBodyParameter(DB, "nightcity")
                .addBodyParameter(NAME, "scanrecord")
                .addBodyParameter(ARGS, paramsObject.toString())
                .build()
                .getObjectObservable(UploadTicker.class);
    }

    /**
     * The procedure name nc_status equals the NC_STATUS constant's value but is written here as a
     * literal.
     */
    public static Observable<Check> getCheckObservable(Map<String, String> params) {
        JSONObject paramsObject = new JSONObject(params);
        return Rx2AndroidNetworking.post(getBaseUrl() + POST_URL)
                .addBodyParameter(DB, "nightcity")
                .addBodyParameter(NAME, "nc_status")
                .addBodyParameter(ARGS, paramsObject.toString())
                .build()
                .getObjectObservable(Check.class);
    }

    /**
     * Sends the map to the editmember procedure and parses the reply as UpdateFCMToken.
     */
    public static Observable<UpdateFCMToken> getUpdateFCMTokenObservable(Map<String, String> params) {
        JSONObject paramsObject = new JSONObject(params);
        return Rx2AndroidNetworking.post(getBaseUrl() + POST_URL)
                .addBodyParameter(DB, "nightcity")
                .addBodyParameter(NAME, "editmember")
                .addBodyParameter(ARGS, paramsObject.toString())
                .build()
                .getObjectObservable(UpdateFCMToken.class);
    }
}
