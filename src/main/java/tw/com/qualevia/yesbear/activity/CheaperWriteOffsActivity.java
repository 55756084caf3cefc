/*
 * Runs a redemption screen with three ticket slots and an optional fourth gift slot, and lets the
 * user redeem a slot only while near a fixed point. onCreate builds a ScanDetailPresenter, which
 * hands itself back through setPresenter, then starts a login check. The view methods (showData,
 * openScanPage, uploadSuccess, showMsg, openLoginPage) take the results and update the shared slot
 * list mDataList. A ticket slot goes through the QR scanner and onActivityResult, which shows an
 * overlay with use and cancel buttons; the gift slot shows the overlay directly. Location
 * callbacks keep mCurrentDistance current, and openScanPage checks it before any redemption.
 */
package tw.com.qualevia.yesbear.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tw.com.qualevia.yesbear.OnRecyclerViewItemClickListener;
import tw.com.qualevia.yesbear.R;
import tw.com.qualevia.yesbear.adapter.TicketRecyclerViewAdapter;
import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.IScanDetailContract;
import tw.com.qualevia.yesbear.kay.LocationHelper;
import tw.com.qualevia.yesbear.kay.LocationUtils;
import tw.com.qualevia.yesbear.kay.LoginActivity;
import tw.com.qualevia.yesbear.kay.PermissionUtils;
import tw.com.qualevia.yesbear.kay.RemoteDataSource;
import tw.com.qualevia.yesbear.kay.ScanDetailPresenter;
import tw.com.qualevia.yesbear.kay.ScanQRCodeActivity;
import tw.com.qualevia.yesbear.kay.bean.ScanDetail;
import tw.com.qualevia.yesbear.kay.bean.Ticket;

public class CheaperWriteOffsActivity extends AppCompatActivity implements IScanDetailContract.View, OnRecyclerViewItemClickListener,ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * True between onResume and onPause, and reported through isActive().
     */
    private boolean mIsActive = true;
    /**
     * Stays -1 until openScanPage passes all its checks; uploadSuccess indexes mDataList with it,
     * so a slot must have been chosen before an upload succeeds.
     */
    private int mCurrentPosition = -1;
    /**
     * Slots 0 to 2 are tickets and slot 3, when present, is the gift; showData rebuilds the list
     * and uploadSuccess edits it in place.
     */
    private List<Ticket> mDataList = new ArrayList<>();
    private RecyclerView ticketRecyclerView;
    private TicketRecyclerViewAdapter ticketRecyclerViewAdapter;
    private ProgressDialog mProgressDialog;
    private IScanDetailContract.Presenter mPresenter;
    private ImageView mTickerIV;
    private LinearLayout mTickerV;
    /**
     * Holds the scanned code or GIFT_NAME; clickUse uploads it and uploadSuccess stores it in the
     * chosen slot.
     */
    private String mCurrentQRCode;
    /**
     * A server entry whose qrcode equals this marks the gift as redeemed, and it is also the code
     * uploaded for the gift slot.
     */
    public static final String GIFT_NAME = "G01小禮物兌換";
    /**
     * Starts at 1000 m, above DISTANCE, so redemption is refused until a location fix arrives.
     */
    private float mCurrentDistance = 1000;
    private static final double LAT = 25.05591717;
    private static final double LNG = 121.51527663;
    /**
     * Largest allowed distance in metres, the unit Location.distanceBetween reports.
     */
    private static final float DISTANCE = 300f;
    private Context context;
    public static final String ACCESS_FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Passed to every permission request here and matched in onRequestPermissionsResult.
     */
    protected static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheaper_write_offs);
        // Must be set before initRecyclerView, which hands this field to the adapter and the
        // divider.
        this.context = this;
        this.initToolbar();
        this.initRecyclerView();

        mTickerV = findViewById(R.id.ticker_container);
        mTickerIV = findViewById(R.id.ticker_iv);
        mTickerV.setOnClickListener(clickMask);
        findViewById(R.id.use_btn).setOnClickListener(clickUse);
        findViewById(R.id.cancel_btn).setOnClickListener(clickCancel);

        // Created once; setLoadingIndicator shows and hides it, and onPause dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("請稍候...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // the presenter registers itself through setPresenter()
        new ScanDetailPresenter(new RemoteDataSource(), this, this);
        // Starts the first load; the same check runs again whenever the ticket overlay is closed
        // by back or cancel.
        this.mPresenter.checkLoginWithToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the scanner started in openScanPage with code 100 is
        // handled, so a cancelled scan leaves the overlay hidden.
        if (resultCode != RESULT_OK || requestCode != 100) return;
        // On RESULT_OK the scanner must return a "name" extra; the code is kept here for clickUse.
        mCurrentQRCode = data.getExtras().getString("name");
        // The first three characters of the scanned code pick the drawable, e.g. "A01xyz" gives
        // "ticket_A01"; a shorter code is used whole. getIdentifier returns 0 when no such drawable
        // exists.
        String drawableName = "ticket_" + mCurrentQRCode.substring(0, Math.min(3, mCurrentQRCode.length())) ;
        int resID = getResources().getIdentifier(drawableName , "drawable", getPackageName());
        // The overlay waits for use_btn to upload or cancel_btn to close.
        mTickerV.setVisibility(View.VISIBLE);
        mTickerIV.setImageResource(resID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        // Only the location request code is handled; any other request code is ignored.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION: {
                PermissionUtils.onRequestPermissionResult(this, ACCESS_FINE_LOCATION, grantResults, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        // Permission alone is not enough: if the device location service is off, a
                        // message is shown and no updates start.
                        if (LocationUtils.getInstance(CheaperWriteOffsActivity.this).isLocationServiceEnabled()) {
                            initLocation();
                        } else {
                            showMsg("開啟「定位服務」來允許確認您的位置");
                        }

                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        showMsg("需要使用您的地點資訊來取得您的位置。");
                    }

                    // A plain denial after the request shows nothing.
                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                    }
                });
            }
        }
    }

    /**
     * Runs on every resume. If permission is held, location updates start when the service is on;
     * after an earlier denial an explanation dialog comes first; in the don't-ask state the
     * request is sent directly.
     */
    protected void requestPermission() {
        PermissionUtils.checkPermission(this, ACCESS_FINE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                if (LocationUtils.getInstance(CheaperWriteOffsActivity.this).isLocationServiceEnabled()) {
                    initLocation();
                } else {
                    showMsg("開啟「定位服務」來允許確認您的位置");
                }
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                // The dialog's button sends the request, and the answer arrives in
                // onRequestPermissionsResult.
                showExplainDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestPermission(CheaperWriteOffsActivity.this, ACCESS_FINE_LOCATION, REQUEST_CODE_LOCATION_PERMISSION);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestPermission(CheaperWriteOffsActivity.this, ACCESS_FINE_LOCATION, REQUEST_CODE_LOCATION_PERMISSION);
            }
        });
    }

    private void showExplainDialog(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle("申請權限")
                .setMessage("您的地點資訊將會用來確認您的位置")
                .setPositiveButton("確定", listener)
                .show();
    }

    /**
     * Both live fixes and the last known fix recompute mCurrentDistance from LAT/LNG; GPS and
     * provider status changes are ignored. openScanPage reads the result.
     */
    private void initLocation(){
        LocationUtils.getInstance(this).initLocation(new LocationHelper() {
            @Override
            public void UpdateLocation(Location location) {
                mCurrentDistance = getDistance(LAT, LNG, location.getLatitude(), location.getLongitude());
            }

            @Override
            public void UpdateGPSStatus(GpsStatus gpsStatus) {
            }

            @Override
            public void UpdateLastLocation(Location location) {
                mCurrentDistance = getDistance(LAT, LNG, location.getLatitude(), location.getLongitude());
            }

            @Override
            public void UpdateStatus(String provider, int status, Bundle extras) {
            }
        });
    }

    private void initToolbar()
    {
        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);
        ActionBar menuActionBar = getSupportActionBar();

        if (menuActionBar != null)
        {
            menuActionBar.setDisplayHomeAsUpEnabled(true);      // for return
            menuActionBar.setDisplayShowTitleEnabled(false);    // setting off title default
        }
    }

    private void initRecyclerView()
    {
        ticketRecyclerViewAdapter = new TicketRecyclerViewAdapter(context, this);

        ticketRecyclerView = findViewById(R.id.ticketRecyclerView);
        // Vertical list with default animations and a divider between rows.
        ticketRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ticketRecyclerView.setAdapter(ticketRecyclerViewAdapter);
        ticketRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ticketRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL)); // adapt decoration of divider by Android SDK
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen inactive and stops location updates while paused; onResume restarts
        // both.
        mIsActive = false;
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        // The permission check and location start run again on every resume, so a permission or
        // service change made in settings takes effect on return.
        requestPermission();
        initLocation();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back only closes it and reloads the list instead of
        // leaving.
        if (mTickerV.isShown()) {
            mTickerV.setVisibility(View.GONE);
            this.mPresenter.checkLoginWithToken();
            return;
        }
        super.onBackPressed();
        // Ends the activity after the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("more", "CheaperWriteOffsActivity, onDestroy()");
    }

    /**
     * Does nothing, but setting a listener makes the overlay clickable, so taps on it are consumed
     * instead of reaching the list underneath.
     */
    private View.OnClickListener clickMask  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Uploads mCurrentQRCode; on success uploadSuccess records it in slot mCurrentPosition.
     */
    private View.OnClickListener clickUse  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // upload data
            mPresenter.uploadData(mCurrentQRCode);
        }
    };

    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // clean layout
            mTickerV.setVisibility(View.GONE);
            // Hides the overlay without uploading and reloads the list.
            mPresenter.checkLoginWithToken();
        }
    };

    @Override
    public void onItemClick(View view, int position)
    {
        // Item taps go through a second login check that carries the tapped position.
        mPresenter.checkLoginWithToken2(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // The guards keep the dialog from being shown twice or dismissed while hidden.
        if (active && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        if (!active && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showData(ScanDetail data) {
        // The overlay is closed whenever fresh data arrives.
        mTickerV.setVisibility(View.GONE);
        mDataList.clear();
        // Only code "000" rebuilds the slots; any other code shows the list empty. Three ticket
        // slots always exist, and a fourth gift slot exists only when either gift flag is "Y".
        if (TextUtils.equals(data.getCode(), "000")) {
            // Empty, unredeemed ticket slots; the third argument true marks the gift slot.
            mDataList.add(new Ticket("", false, false));
            mDataList.add(new Ticket("", false, false));
            mDataList.add(new Ticket("", false, false));
            if (TextUtils.equals(UserConfig.showGift1(this), "Y") || TextUtils.equals(UserConfig.exchangeGift1(this), "Y"))
                mDataList.add(new Ticket("熊孩子限量驚喜小禮物", false, true));
            if (data.getData().size() != 0) {
                int length = data.getData().size();
                for (int i = 0; i < length; i++) {
                    // The gift counts as redeemed only if its slot was added, so the list has four
                    // entries; the flags are saved and the search stops at the first match.
                    if (TextUtils.equals(data.getData().get(i).getQrcode(), GIFT_NAME) && mDataList.size() == 4) {
                        mDataList.get(3).setmExchange(true);
                        UserConfig.setExchangeGift1(this);
                        UserConfig.setGift1(this, "");
                        break;
                    }
                }
                // Fill the ticket slots in server order, skipping gift entries. For example,
                // [A, GIFT_NAME, B] gives slot 0 = A and slot 1 = B.
                int slot = 0;
                for (int j = 0; j < length; j++) {
                    if(TextUtils.equals(data.getData().get(j).getQrcode(), GIFT_NAME))
                        continue;
                    mDataList.get(slot).setmName(data.getData().get(j).getQrcode());
                    mDataList.get(slot).setmExchange(true);
                    ++slot;
                }
            }
        }
        // The adapter gets the list even when it was left empty by a non-"000" code.
        ticketRecyclerViewAdapter.updateData(mDataList);
    }

    @Override
    public void uploadSuccess() {
        // mCurrentPosition was set by openScanPage before the scan or gift overlay.
        mDataList.get(mCurrentPosition).setmName(mCurrentQRCode);
        mDataList.get(mCurrentPosition).setmExchange(true);
        // Slots 0 to 2 save their code as ticket 1 to 3; slot 3 marks the gift as exchanged, sets
        // its flag to "N" and asks the presenter to write the status.
        if (mCurrentPosition == 0)
            UserConfig.setTicket1(this, mCurrentQRCode);
        else if (mCurrentPosition == 1)
            UserConfig.setTicket2(this, mCurrentQRCode);
        else if (mCurrentPosition == 2)
            UserConfig.setTicket3(this, mCurrentQRCode);
        else if (mCurrentPosition == 3) {
            UserConfig.setExchangeGift1(this);
            UserConfig.setGift1(this, "N");
            this.mPresenter.writeStatusWithToken();
        }
        mTickerV.setVisibility(View.GONE);
        ticketRecyclerViewAdapter.updateData(mDataList);
    }

    @Override
    public void showMsg(String title, String msg) {
        // The title is not shown; loading and the overlay are hidden before the message dialog.
        setLoadingIndicator(false);
        if (mTickerV.isShown())
            mTickerV.setVisibility(View.GONE);
        showMsg(msg);
    }

    @Override
    public void openLoginPage() {
        // The flags clear the task, so back from the login page cannot return here.
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void openScanPage(int position) {
        // Checks run in order: a redeemed slot is ignored silently, then location off, then
        // distance. For example, 350 m is over DISTANCE (300 m) and is refused.
        if (mDataList.get(position).exchange())
            return;
        if (!LocationUtils.getInstance(this).isLocationServiceEnabled()) {
            showMsg("請先開啟定位");
            return;
        }
        if (mCurrentDistance > DISTANCE) {
            showMsg("必須在寧夏夜市使用優惠");
            return;
        }
        mCurrentPosition = position;
        // The gift slot skips the scanner: it shows the gift picture and sets GIFT_NAME as the
        // code to upload with the use button.
        if (position == 3) {
            mCurrentQRCode = GIFT_NAME;
            mTickerV.setVisibility(View.VISIBLE);
            mTickerIV.setImageResource(R.drawable.t_gift);
            return;
        }
        Intent intent = new Intent(this, ScanQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("gift", position==3);
        intent.putExtras(bundle);
        // The scanned code comes back in onActivityResult under request code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void setPresenter(IScanDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void showMsg(String msg) {
        if(isFinishing())return;// if activity is finishing, don't show dialog
        // A cancelable dialog whose one button just closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setMessage(msg);
        alert.setPositiveButton("確定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    private float getDistance(double lat1,
                              double lon1,
                              double lat2,
                              double lon2) {
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into element 0; a one-element array is
        // enough because bearings are not needed.
        Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
        Log.e("distnace" , distance[0] + "");
        return distance[0];
    }
}
