/*
 * Drives CheaperWriteOffsActivity's ticket list against the in-memory market server. A simulated
 * GPS fix decides whether a tap may go on. A tap starts ScanQRCodeActivity for a result, a
 * generated camera frame carries the QR text back, and use_btn records it on the server. The
 * helpers open the screen at a given position, read a slot's label and build the frame. The tests
 * cover a normal ticket, a repeated code, being far from the market, the gift slot, a refused list
 * and the first-visit permission request.
 */
package tw.com.qualevia.yesbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import tw.com.qualevia.yesbear.activity.CheaperWriteOffsActivity;
import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.ScanQRCodeActivity;
import tw.com.qualevia.yesbear.kay.bean.ScanDetail;

@RunWith(RobolectricTestRunner.class)
public class TicketTest extends AppTestBase {
    /**
     * A position the app accepts; the far-away test uses 25.06, 121.52 instead.
     */
    private static final double MARKET_LAT = 25.05591717, MARKET_LNG = 121.51527663;

    /**
     * Runs before every test, so each one starts with the GPS provider enabled in the shadow
     * LocationManager.
     */
    @Before
    public void enableGps() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private CheaperWriteOffsActivity openTickets(double lat, double lng) throws Exception {
        logIn("0912345678", "secret");
        // Granting before setup is what separates this path from aFirstVisitAsksForTheLocation,
        // which starts without the grant and expects a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CheaperWriteOffsActivity tickets = Robolectric.setupActivity(CheaperWriteOffsActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) tickets.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);
        // The list fills in asynchronously; at least three items must arrive before a test may
        // read a slot.
        waitFor(() -> list(tickets).getAdapter().getItemCount() >= 3);
        return tickets;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.ticketRecyclerView);
    }

    private static String slot(Activity activity, int position) {
        // Idling 100 ms lets a pending adapter update lay out first. Without it,
        // findViewHolderForAdapterPosition can return null for a row not yet bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = list(activity).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.ticketNumberTextView)).getText().toString();
    }

    /** Taps the slot; the app checks the login on the server before it acts. */
    private static void tap(Activity activity, int position) {
        // slot is called only for its idle, so the holder exists before it is clicked.
        slot(activity, position);
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Waits instead of reading once, because the scanner starts only after the server replies.
     * getNext then takes the request off the queue, so a later call sees the next one.
     */
    private static ShadowActivity.IntentForResult scannerStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A camera frame (NV21) whose luminance plane holds the QR code. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full luminance plane followed by half as many interleaved chroma bytes, hence
        // width*height*3/2; 640x480, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the colour bytes add no tint; only the first width*height
        // bytes are overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones 255, row by row, so y*width+x is the
                // luminance byte of pixel (x, y).
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    @Test
    public void aScannedTicketIsRecordedAndNotTwice() throws Exception {
        CheaperWriteOffsActivity tickets = openTickets(MARKET_LAT, MARKET_LNG);
        // A member with no records gets three holders, and each label ends in two spaces where a
        // scanned code will later appear.
        assertEquals(3, list(tickets).getAdapter().getItemCount());
        assertEquals("票夾 1  ", slot(tickets, 0));
        assertEquals("票夾 3  ", slot(tickets, 2));

        tap(tickets, 0);
        ShadowActivity.IntentForResult request = scannerStarted(tickets);
        assertEquals(ScanQRCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, request.intent).setup().get();
        // The camera is read from the private mCamera field so a frame can be fed straight to its
        // preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame("A01-0042", camera.getParameters().getPreviewSize()));
        // A single decoded frame must be enough for the scanner to finish and release the camera.
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scanner's result is handed to the ticket screen by hand, since the shadow activity
        // does not deliver it between the two activities on its own.
        shadowOf(tickets).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.ticker_container).getVisibility());
        tickets.findViewById(R.id.use_btn).performClick();
        waitFor(() -> server.member("0912345678").records.size() == 1);
        // The record and the label are awaited separately because the list refreshes only after
        // the server replies.
        waitFor(() -> "票夾 1  A01-0042".equals(slot(tickets, 0)));
        assertEquals("A01-0042", server.member("0912345678").records.get(0).get("qrcode"));

        // The first result intent is reused, so A01-0042 is sent again. The server's duplicate
        // check must answer with its message and leave the record count at one.
        tap(tickets, 1);
        request = scannerStarted(tickets);
        shadowOf(tickets).receiveResult(request.intent, Activity.RESULT_OK, result);
        tickets.findViewById(R.id.use_btn).performClick();
        waitFor(() -> "此優惠券已使用過".equals(dialogMessage()));
        assertEquals(1, server.member("0912345678").records.size());
    }

    @Test
    public void farFromTheMarketNothingIsRedeemed() throws Exception {
        // Away from MARKET_LAT/MARKET_LNG, the tap must stop at a dialog, and no scanner request
        // may be queued.
        CheaperWriteOffsActivity tickets = openTickets(25.06, 121.52);
        tap(tickets, 0);
        waitFor(() -> "必須在寧夏夜市使用優惠".equals(dialogMessage()));
        assertEquals(null, shadowOf(tickets).getNextStartedActivityForResult());
    }

    @Test
    public void theGiftSlotRedeemsOnce() throws Exception {
        // The gift flag is set before the screen opens; with it, a fourth slot appears at position
        // 3.
        UserConfig.setGift1(RuntimeEnvironment.getApplication(), "Y");
        CheaperWriteOffsActivity tickets = openTickets(MARKET_LAT, MARKET_LNG);
        assertEquals("熊孩子限量驚喜小禮物", slot(tickets, 3));

        tap(tickets, 3);
        // The gift slot skips the scanner: the tap leads straight to the confirm panel.
        waitFor(() -> tickets.findViewById(R.id.ticker_container).getVisibility() == View.VISIBLE);
        tickets.findViewById(R.id.use_btn).performClick();
        waitFor(() -> "熊孩子限量驚喜小禮物  已領取".equals(slot(tickets, 3)));
        // The gift is stored like a scan, with a fixed code and scanseq 100. The member's
        // nc_status must then start with 1,1,.
        assertEquals("G01小禮物兌換", server.member("0912345678").records.get(0).get("qrcode"));
        assertEquals("100", server.member("0912345678").records.get(0).get("scanseq"));
        waitFor(() -> server.member("0912345678").ncStatus.startsWith("1,1,"));
    }

    @Test
    public void aRefusedListLeavesNoSlotToTap() throws Exception {
        CheaperWriteOffsActivity tickets = openTickets(MARKET_LAT, MARKET_LNG);
        // Called for its idle, so the first list is laid out before it is replaced.
        slot(tickets, 0);
        // Code 002 is what the server returns for an unknown token; on this reply the list must
        // empty rather than keep its three slots.
        tickets.showData(new Gson().fromJson("{\"code\":\"002\",\"msg\":\"請重新登入\"}", ScanDetail.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list(tickets).getChildCount());
    }

    @Test
    public void aFirstVisitAsksForTheLocation() {
        // With no logIn and no grant, opening the screen must ask for fine location first.
        CheaperWriteOffsActivity tickets = Robolectric.setupActivity(CheaperWriteOffsActivity.class);
        String[] asked = shadowOf(tickets).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
    }
}
