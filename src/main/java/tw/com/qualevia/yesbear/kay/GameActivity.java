/*
 * Runs a virtual bear pet that the user feeds once every 24 hours, keeping its level, feed count,
 * next feeding time and gift flag in UserConfig. Each feed click checks two gates: no food
 * animation may be playing, and no future feeding time may be stored. It then saves a new feeding
 * time, schedules a wake-up alarm, restarts the countdown, applies the level-up rule, and plays a
 * one-shot food GIF. When that GIF finishes, its listener shows an eating message and redraws the
 * scene for the current level. Two handlers run repeating tasks: one refreshes the countdown every
 * second and the other rotates speech-bubble messages every ten seconds. The presenter writes
 * status on level-up and on pause, checks login on resume, and drives the loading dialog and the
 * login redirect through the view interface.
 */
package tw.com.qualevia.yesbear.kay;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import tw.com.qualevia.yesbear.R;
import tw.com.qualevia.yesbear.activity.CheaperWriteOffsActivity;
import tw.com.qualevia.yesbear.activity.MainActivity;
import tw.com.qualevia.yesbear.database.UserConfig;

public class GameActivity extends AppCompatActivity implements IGameContract.View {

    /**
     * The three bear views and three dialog containers are alternatives: updateUI shows exactly
     * one of each, for levels 1–5, 6–10 and 11–15.
     */
    private GifImageView mBackgroundIV, mBearIV, mBear2IV, mBear3IV, mFoodIV;
    private ImageView mGiftIV, mGift2IV, mBottomIV;
    private TextView mMsgTV, mMsg2TV, mMsg3TV, mExpTV, mEatTimerTV;
    private RelativeLayout mDialogV, mDialog2V, mDialog3V;

    /**
     * Feeding interval in milliseconds: 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
     */
    private final long NEXT_EAT = 86400000;
    /**
     * These values only select the food GIF in handleFood; the numbers themselves carry no meaning
     * beyond being distinct switch cases.
     */
    private final int FOOD_APPLE = 100, FOOD_MEAT = 200, FOOD_FISH = 300;
    private final int MAX_LEVEL = 15;
    /**
     * With an interval of 1, the first feeding (count 0) only raises the count to 1, and every
     * later feeding raises the level.
     */
    private final int UPGRADE_INTERVAL = 1;
    private final int UPGRADE_1 = 1, UPGRADE_2 = 2, UPGRADE_3 = 3, UPGRADE_4 = 4, UPGRADE_5 = 5;
    private final int UPGRADE_6 = 6, UPGRADE_7 = 7,  UPGRADE_8 = 8, UPGRADE_9 = 9, UPGRADE_10 = 10;
    private final int UPGRADE_11 = 11, UPGRADE_12 = 12, UPGRADE_13 = 13, UPGRADE_14 = 14, UPGRADE_15 = 15;

    private final String[] EAT_MSG = {"好好吃哦", "太棒了", "好呷好呷"};
    private final String[] HUNGRY_MSG = {"我餓了", "有吃的嗎？", "我還沒吃過東西！",
                                         "我好餓哦", "餓到要瘦了"};
    private final String[] GENERAL_MSG = {"今天逛夜市了嗎", "到星河夜市逛逛吧", "哈囉", "你好!!"};
    /**
     * The ten-second timer and bear taps cycle through this combined list; the eating messages
     * come only from EAT_MSG, after a food animation ends.
     */
    private final String[] MSG = {"我餓了", "有吃的嗎？", "我還沒吃過東西！",
                                  "有吃的嗎?", "我好餓哦", "餓到要瘦了",
                                  "今天逛夜市了嗎", "到星河夜市逛逛吧", "哈囉", "你好!!"};

    /**
     * mHandler carries the feeding countdown and mMsgHandler carries the message rotation, so each
     * can be cancelled without touching the other.
     */
    private Handler mHandler, mMsgHandler;
    /**
     * mAnimCompleted is false from the start of a food animation until its completion listener
     * runs, which blocks further feed clicks meanwhile.
     */
    private boolean mAnimCompleted, mIsActive;

    /**
     * Wall-clock milliseconds when feeding is next allowed; 0 means the bear may be fed now.
     */
    private long mEatTime;
    private int mFoodType, mLevel, mCount, mEatIndex = 0, mHungryIndex = 0,
                mGeneralIndex = 0, mMsgIndex = 0;
    private ProgressDialog mProgressDialog;
    private IGameContract.Presenter mPresenter;

    /**
     * Handlers are created here with no Looper argument, so they bind to the thread that
     * constructs the activity; this is the main thread, which lets their runnables touch views.
     */
    public GameActivity(){
        mAnimCompleted = true;
        mHandler = new Handler();
        mMsgHandler = new Handler();
        mIsActive = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        findViews();
        setListeners();
        showName();

        // Level and count must be loaded before anything calls updateUI, showMsg or upgrade,
        // because those all branch on these values.
        mLevel = UserConfig.getLevel(this);
        mCount = UserConfig.getCount(this);

        mMsgHandler.post(MsgTimer);

        // mPresenter is assigned only through setPresenter, and onResume and onPause dereference
        // it, so this presenter must have called setPresenter before onResume runs.
        new GamePresenter(new RemoteDataSource(), this, this);

        mProgressDialog = new ProgressDialog(GameActivity.this);
        mProgressDialog.setMessage("請稍候...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    private void findViews(){

        mBackgroundIV = findViewById(R.id.background_iv);
        mBearIV = findViewById(R.id.bear_iv);
        mBear2IV = findViewById(R.id.bear_iv_2);
        mBear3IV = findViewById(R.id.bear_iv_3);
        mFoodIV = findViewById(R.id.food_iv);
        mMsgTV = findViewById(R.id.msg_tv);
        mMsg2TV = findViewById(R.id.msg_tv_2);
        mMsg3TV = findViewById(R.id.msg_tv_3);
        mExpTV = findViewById(R.id.exp_tv);
        mBottomIV = findViewById(R.id.bottom_iv);
        mGiftIV = findViewById(R.id.gift_iv);
        mGift2IV = findViewById(R.id.gift_iv_2);
        mEatTimerTV = findViewById(R.id.timer_tv);
        mDialogV = findViewById(R.id.dialog_container);
        mDialog2V = findViewById(R.id.dialog_container_2);
        mDialog3V = findViewById(R.id.dialog_container_3);
    }

    private void setListeners(){

        mBearIV.setOnClickListener(clickBear);
        mBear2IV.setOnClickListener(clickBear);
        mBear3IV.setOnClickListener(clickBear);

        findViewById(R.id.more_tv).setOnClickListener(clickMore);

        findViewById(R.id.cheaper_tv).setOnClickListener(clickCheaper);

        findViewById(R.id.apple_ib).setOnClickListener(clickApple);
        findViewById(R.id.meat_ib).setOnClickListener(clickMeat);
        findViewById(R.id.fish_ib).setOnClickListener(clickFish);

        mGiftIV.setOnClickListener(clickGift);
        mGift2IV.setOnClickListener(clickGift);
    }

    private void showName(){

        String name = UserConfig.getName(this);
        ((TextView) findViewById(R.id.name_tv)).setText(name);
    }

    /**
     * Picks the background for the level band, then shows the bear and dialog for that band with a
     * looping GIF for the exact level. A level outside 1–15 matches no case and leaves the bear
     * visibility unchanged. The gift icon appears only once the gift flag is "Y": the first icon
     * at levels 6–10, the second at any other level.
     */
    private void updateUI(){

        mExpTV.setText("等級:" + mLevel);

        if (mLevel <= UPGRADE_5) {

            // A loop count of 0 makes the GifDrawable repeat without end; only the food animation
            // uses a finite count.
            playGIF(R.drawable.k_bg_1, mBackgroundIV, 0);
            mBottomIV.setBackgroundResource(R.drawable.k_bottom_1);

        } else if (mLevel <= UPGRADE_10) {

            playGIF(R.drawable.k_bg_2, mBackgroundIV, 0);
            mBottomIV.setBackgroundResource(R.drawable.k_bottom_2);
        } else {

            playGIF(R.drawable.k_bg_3, mBackgroundIV, 0);
            mBottomIV.setBackgroundResource(R.drawable.k_bottom_3);
        }

        switch (mLevel) {
            case UPGRADE_1:
            case UPGRADE_2:

                mBearIV.setVisibility(View.VISIBLE);
                mBear2IV.setVisibility(View.GONE);
                mBear3IV.setVisibility(View.GONE);

                mDialogV.setVisibility(View.VISIBLE);
                mDialog2V.setVisibility(View.GONE);
                mDialog3V.setVisibility(View.GONE);

                playGIF(R.drawable.k_bear_1, mBearIV, 0);

                break;

            case UPGRADE_3:

                mBearIV.setVisibility(View.VISIBLE);
                mBear2IV.setVisibility(View.GONE);
                mBear3IV.setVisibility(View.GONE);

                mDialogV.setVisibility(View.VISIBLE);
                mDialog2V.setVisibility(View.GONE);
                mDialog3V.setVisibility(View.GONE);

                playGIF(R.drawable.k_bear_3, mBearIV, 0);

                break;

            case UPGRADE_4:

                mBearIV.setVisibility(View.VISIBLE);
                mBear2IV.setVisibility(View.GONE);
                mBear3IV.setVisibility(View.GONE);

                mDialogV.setVisibility(View.VISIBLE);
                mDialog2V.setVisibility(View.GONE);
                mDialog3V.setVisibility(View.GONE);

                playGIF(R.drawable.k_bear_4, mBearIV, 0);

                break;

            case UPGRADE_5:

                mBearIV.setVisibility(View.VISIBLE);
                mBear2IV.setVisibility(View.GONE);
                mBear3IV.setVisibility(View.GONE);

                mDialogV.setVisibility(View.VISIBLE);
                mDialog2V.setVisibility(View.GONE);
                mDialog3V.setVisibility(View.GONE);

                playGIF(R.drawable.k_bear_5, mBearIV, 0);
                break;

            case UPGRADE_6:
            case UPGRADE_7:

                mBearIV.setVisibility(View.GONE);
                mBear2IV.setVisibility(View.VISIBLE);
                mBear3IV.setVisibility(View.GONE);
                mDialogV.setVisibility(View.GONE);
                mDialog2V.setVisibility(View.VISIBLE);
                mDialog3V.setVisibility(View.GONE);

                playGIF(R.drawable.k_bear_6, mBear2IV, 0);

                break;

            case UPGRADE_8:
            case UPGRADE_9:

                mBearIV.setVisibility(View.GONE);
                mBear2IV.setVisibility(View.VISIBLE);
                mBear3IV.setVisibility(View.GONE);

                mDialogV.setVisibility(View.GONE);
                mDialog2V.setVisibility(View.VISIBLE);
                mDialog3V.setVisibility(View.GONE);

                playGIF(R.drawable.k_bear_8, mBear2IV, 0);

                break;

            case UPGRADE_10:

                mBearIV.setVisibility(View.GONE);
                mBear2IV.setVisibility(View.VISIBLE);
                mBear3IV.setVisibility(View.GONE);
                mDialogV.setVisibility(View.GONE);
                mDialog2V.setVisibility(View.VISIBLE);
                mDialog3V.setVisibility(View.GONE);

                playGIF(R.drawable.k_bear_10, mBear2IV, 0);

                break;

            case UPGRADE_11:
            case UPGRADE_12:

                mBearIV.setVisibility(View.GONE);
                mBear2IV.setVisibility(View.GONE);
                mBear3IV.setVisibility(View.VISIBLE);

                mDialogV.setVisibility(View.GONE);
                mDialog2V.setVisibility(View.GONE);
                mDialog3V.setVisibility(View.VISIBLE);

                playGIF(R.drawable.k_bear_11, mBear3IV, 0);

                break;

            case UPGRADE_13:
            case UPGRADE_14:

                mBearIV.setVisibility(View.GONE);
                mBear2IV.setVisibility(View.GONE);
                mBear3IV.setVisibility(View.VISIBLE);

                mDialogV.setVisibility(View.GONE);
                mDialog2V.setVisibility(View.GONE);
                mDialog3V.setVisibility(View.VISIBLE);

                playGIF(R.drawable.k_bear_13, mBear3IV, 0);

                break;

            case UPGRADE_15:

                mBearIV.setVisibility(View.GONE);
                mBear2IV.setVisibility(View.GONE);
                mBear3IV.setVisibility(View.VISIBLE);

                mDialogV.setVisibility(View.GONE);
                mDialog2V.setVisibility(View.GONE);
                mDialog3V.setVisibility(View.VISIBLE);

                playGIF(R.drawable.k_bear_15, mBear3IV, 0);

                break;
        }

        if (TextUtils.equals(UserConfig.showGift1(this), "Y")) {

            if (mLevel >= UPGRADE_6 && mLevel <= UPGRADE_10) {

                mGiftIV.setVisibility(View.VISIBLE);
                mGift2IV.setVisibility(View.GONE);

            } else {

                mGiftIV.setVisibility(View.GONE);
                mGift2IV.setVisibility(View.VISIBLE);
            }

        } else {

            mGiftIV.setVisibility(View.GONE);
            mGift2IV.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the level alone at 15. Otherwise, with UPGRADE_INTERVAL 1, a count of 0 becomes 1
     * without a level change, and a count of 1 resets to 1 and raises the level. For example, a
     * level-5 bear with count 1 becomes level 6 with count 1. Reaching level 6 also sets the gift
     * flag, and each level-up asks the presenter to write status.
     */
    private void upgrade() {

        if (mLevel == MAX_LEVEL)
            return;

        if (mCount < UPGRADE_INTERVAL) {

            mCount++;

        } else {

            mCount = 1;
            mLevel++;

            UserConfig.setLevel(this, mLevel);

            if (mLevel == UPGRADE_6) {

                UserConfig.setGift1(this, "Y");
            }

            mPresenter.writeStatusWithToken();
        }

        // The count is saved on every path, even when the level does not change, so the
        // first-feeding case (0 to 1) is kept across restarts.
        UserConfig.setCount(this, mCount);
    }

    /**
     * Decodes the GIF resource into the given view. Only a loop count of exactly 1 attaches the
     * completion listener that hides the view, shows an eating message, redraws for the possibly
     * raised level and reopens feeding. Any decoding failure is only printed, so in that case the
     * food view stays as it was.
     */
    private void playGIF(final int resId, final GifImageView v, int loopCount){

        try {

            GifDrawable gifDrawable = new GifDrawable(getResources(), resId);
            v.setImageDrawable(gifDrawable);
            gifDrawable.setLoopCount(loopCount);

            if (loopCount == 1) {

                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {

                      v.setVisibility(View.GONE);

                      showEatMsg();
                      updateUI();

                      mAnimCompleted = true;
                    }
                });
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void handleFood(){

        // This is cleared before the animation starts, and set back only by the completion
        // listener in playGIF. If the food type matched no case, no listener would be attached and
        // feeding would stay blocked.
        mAnimCompleted = false;

        mFoodIV.setVisibility(View.VISIBLE);

        switch (mFoodType){

            case FOOD_APPLE:

                playGIF(R.drawable.k_apple, mFoodIV, 1);
                break;

            case FOOD_MEAT:

                playGIF(R.drawable.k_meat, mFoodIV, 1);
                break;

            case FOOD_FISH:

                playGIF(R.drawable.k_fish, mFoodIV, 1);
                break;
        }
    }

    private View.OnClickListener clickBear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Cancels the pending automatic message and reschedules it, so the next automatic
            // message comes ten seconds after the tap rather than right after it.
            mMsgHandler.removeCallbacks(MsgTimer);
            mMsgHandler.postDelayed(MsgTimer, 10000);

            showMsg();
        }
    };

    private View.OnClickListener clickMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(GameActivity.this, MainActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener clickCheaper = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(GameActivity.this, CheaperWriteOffsActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener clickApple = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Feeding is refused while a food animation is still running, or while a next-feeding
            // time other than 0 is stored.
            if (!mAnimCompleted || isEat())
                return;

            // The old countdown is removed before posting a new one, so only one EatTimer chain
            // ticks at a time.
            mHandler.removeCallbacks(EatTimer);

            mEatTime = System.currentTimeMillis() + NEXT_EAT;
            // The time is stored as a decimal string of milliseconds; isEat and onResume read it
            // back as a number.
            UserConfig.setNextEatDate(GameActivity.this, mEatTime + "");

            // setAlarm reads mEatTime, so it must run after mEatTime is set just above.
            setAlarm();

            mHandler.post(EatTimer);

            // upgrade runs before the animation starts, so the level is already raised when the
            // completion listener calls updateUI.
            upgrade();

            mFoodType = FOOD_APPLE;
            handleFood();
        }
    };

    private View.OnClickListener clickMeat = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!mAnimCompleted || isEat())
                return;

            mHandler.removeCallbacks(EatTimer);

            mEatTime = System.currentTimeMillis() + NEXT_EAT;
            UserConfig.setNextEatDate(GameActivity.this, mEatTime + "");

            setAlarm();

            mHandler.post(EatTimer);

            upgrade();

            mFoodType = FOOD_MEAT;
            handleFood();
        }
    };

    private View.OnClickListener clickFish = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!mAnimCompleted || isEat())
                return;

            mHandler.removeCallbacks(EatTimer);

            mEatTime = System.currentTimeMillis() + NEXT_EAT;
            UserConfig.setNextEatDate(GameActivity.this, mEatTime + "");

            setAlarm();

            mHandler.post(EatTimer);

            upgrade();

            mFoodType = FOOD_FISH;
            handleFood();

        }
    };

    private View.OnClickListener clickGift = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
            builder.setCancelable(true);
            builder.setMessage("你辦到了!熊孩子限量驚喜小禮物在星河夜市等著你，"
                    + "請於晚間6點到9點至星河路100號2F 星河夜市觀光協會兌換，"
                    + "兌換券在優惠內、因數量有限、要趕快回夜市兌換唷!!");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    };

    /**
     * Each tick splits the time left into hours, minutes and seconds and shows it as zero-padded
     * HH:MM:SS, then reposts itself one second later. When all three parts reach 0, it clears the
     * stored time to "0", which reopens feeding, and stops reposting. The day part is ignored in
     * both the check and the display.
     */
    private Runnable EatTimer = new Runnable() {
        @Override
        public void run() {

            long currentTime = System.currentTimeMillis();

            long[] times = getDistanceTimes(currentTime, mEatTime);

            long currentHour = times[1];
            long currentMin = times[2];
            long currentSecond = times[3];

            if (currentHour == 0 && currentMin == 0 && currentSecond == 0) {

                mHandler.removeCallbacks(EatTimer);

                mEatTime = 0;

                mEatTimerTV.setText("快餵熊熊囉!!");

                UserConfig.setNextEatDate(GameActivity.this, "0");

                return;
            }

            // Pads single digits: 7 hours, 5 minutes and 9 seconds display as 07:05:09.
            String hourText = currentHour >=10 ? currentHour + "" : "0" + currentHour + "" ;
            String minText = currentMin >=10 ? currentMin + "" : "0" + currentMin + "" ;
            String secondText = currentSecond >=10 ? currentSecond + "" : "0" + currentSecond + "" ;

            mEatTimerTV.setText("離餵食:" + hourText + ":" + minText + ":" + secondText);

            mHandler.postDelayed(EatTimer, 1000);
        }
    };

    /**
     * Shows the next rotating message and reposts itself every ten seconds; only removeCallbacks
     * on mMsgHandler stops it.
     */
    private Runnable MsgTimer = new Runnable() {
        @Override
        public void run() {

            showMsg();

            mMsgHandler.postDelayed(MsgTimer, 10000);
        }
    };

    /**
     * Shows the current eating message and advances its index, wrapping to 0 after the last entry.
     * With three entries, the index runs 0, 1, 2, 0.
     */
    private void showEatMsg(){

        showMsg(EAT_MSG[mEatIndex]);

        if (mEatIndex == EAT_MSG.length - 1) {

            mEatIndex = 0;

        } else {

            mEatIndex++;
        }
    }

    private void showGeneralMsg(){

        showMsg(GENERAL_MSG[mGeneralIndex]);

        if (mGeneralIndex == GENERAL_MSG.length - 1) {

            mGeneralIndex = 0;

        } else {

            mGeneralIndex++;
        }
    }

    private void showHungryMsg(){

        showMsg(HUNGRY_MSG[mHungryIndex]);

        if (mHungryIndex == HUNGRY_MSG.length - 1) {

            mHungryIndex = 0;

        } else {

            mHungryIndex++;
        }
    }

    /**
     * Walks MSG in order; with ten entries, the index goes 0 through 9 and then back to 0.
     */
    private void showMsg(){

        showMsg(MSG[mMsgIndex]);

        if (mMsgIndex == MSG.length - 1) {

            mMsgIndex = 0;

        } else {

            mMsgIndex++;
        }
    }

    /**
     * Writes into the text view of the dialog that updateUI shows for the same level band; a level
     * outside 1–15 writes nothing.
     */
    private void showMsg(String msg){

        switch (mLevel) {
            case UPGRADE_1:
            case UPGRADE_2:
            case UPGRADE_3:
            case UPGRADE_4:
            case UPGRADE_5:

                mMsgTV.setText(msg);
                break;

            case UPGRADE_6:
            case UPGRADE_7:
            case UPGRADE_8:
            case UPGRADE_9:
            case UPGRADE_10:

                mMsg2TV.setText(msg);
                break;

            case UPGRADE_11:
            case UPGRADE_12:
            case UPGRADE_13:
            case UPGRADE_14:
            case UPGRADE_15:

                mMsg3TV.setText(msg);
                break;
        }
    }

    /**
     * Returns true while any nonzero next-feeding time is stored, even a past one. onResume and
     * EatTimer are what reset an expired time to 0.
     */
    private boolean isEat(){
        return UserConfig.getNextEatDate(this) != 0;
    }

    private String getCurrentDate(){

        long currentMills = System.currentTimeMillis();
        Date currentDate = new Date(currentMills);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(currentDate);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Status is written on every pause, in addition to each level-up.
        mPresenter.writeStatusWithToken();

        // Both repeating runnables are removed here, so no view updates run while the activity is
        // in the background; onResume restarts them.
        mHandler.removeCallbacks(EatTimer);
        mMsgHandler.removeCallbacks(MsgTimer);

        mIsActive = false;

        // The dialog is dismissed here so it does not stay up after the activity leaves the
        // foreground.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsActive = true;

        // The stored time is reloaded here because the countdown may have been cleared, or time
        // may have passed, while the activity was paused.
        mEatTime = UserConfig.getNextEatDate(this);

        // A stored time already in the past counts as expired and is reset to 0, so the bear can
        // be fed at once.
        if (System.currentTimeMillis() > mEatTime) {

            mEatTime = 0;
            UserConfig.setNextEatDate(GameActivity.this, "0");

        }

        if (mEatTime == 0) {

            mEatTimerTV.setText("快餵熊熊囉!!");

        } else {

            mHandler.post(EatTimer);
        }

        // onPause removed the message timer as well; restart it, replacing the one onCreate posted.
        mMsgHandler.removeCallbacks(MsgTimer);
        mMsgHandler.post(MsgTimer);

        // Redraws after the timers are set up, so the level shown matches whatever was saved while
        // paused.
        updateUI();

        mPresenter.checkLoginWithToken();
    }

    /**
     * Uses the absolute gap between the two times and splits it into days, hours, minutes and
     * seconds, each part after the first taken as a remainder. For example, a gap of 90,061,000 ms
     * gives 1 day, 25 − 24 = 1 hour, 1501 − 1440 − 60 = 1 minute and 90061 − 86400 − 3600 − 60 = 1
     * second. The result is returned as {day, hour, min, second}.
     */
    private long[] getDistanceTimes(long currentTime, long eatTime) {

        long day = 0;
        long hour = 0;
        long min = 0;
        long second = 0;

        long diff = 0;

        if (currentTime < eatTime) {

            diff = eatTime - currentTime;

        } else {

            diff = currentTime - eatTime;

        }

        try {

            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new long[]{day, hour, min, second};
    }

    @Override
    public void setPresenter(IGameContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Schedules a wall-clock alarm, able to wake the device, that broadcasts to MyReceiver at
     * mEatTime. Request code 999 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
     * feeding replaces the earlier alarm instead of adding another.
     */
    private void setAlarm(){

        Intent intent = new Intent(this, MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, mEatTime, pendingIntent);
    }

    /**
     * Calls show or dismiss only when the dialog's state actually changes, so repeated calls with
     * the same value do nothing.
     */
    @Override
    public void setLoadingIndicator(boolean active) {

        if (active && !mProgressDialog.isShowing())
            mProgressDialog.show();

        if (!active && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void openLoginPage() {

        // The activity finishes after starting the login screen, so pressing back does not return
        // to the game.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isActive() {
        // True from construction until onPause and again after each onResume, which lets the
        // presenter tell whether view calls will reach a visible screen.
        return mIsActive;
    }
}
