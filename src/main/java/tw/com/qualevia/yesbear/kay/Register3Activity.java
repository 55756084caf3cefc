/*
 * Final registration step and the view side of the register contract: validates phone, password
 * and confirmation locally, then hands phone and password to the presenter. The presenter reports
 * back through setLoadingIndicator, showMsg and openLoginPage, and can ask isActive whether the
 * screen is in the foreground. mIsActive follows onResume and onPause, and onPause also dismisses
 * the progress dialog so it is not left over a hidden screen.
 */
package tw.com.qualevia.yesbear.kay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tw.com.qualevia.yesbear.R;

public class Register3Activity extends AppCompatActivity implements IRegisterContract.View {

    private IRegisterContract.Presenter mPresenter;

    private EditText mPhoneET;
    private EditText mPasswordET;
    private EditText mPasswordConfirmET;

    /**
     * Starts true, so a call made between onCreate and the first onResume counts as active.
     */
    private boolean mIsActive = true;
    private ProgressDialog mProgressDialog;

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Register3Activity.this, Register2Activity.class);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener clickFinish = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Checks run in a fixed order and stop at the first failure, so only one dialog
            // appears per tap.
            String phone = mPhoneET.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showMsg("請輸入手機號碼");
                return;
            }

            // Only the phone is format-checked; the passwords just need to be non-empty and equal
            // after trimming.
            if (!isPhoneNumber(phone)) {
                showMsg("請輸入正確的10碼手機號碼，09xxxxxxxx");
                return;
            }

            String password = mPasswordET.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showMsg("請輸入密碼");
                return;
            }

            String passwordConfirm = mPasswordConfirmET.getText().toString().trim();
            if (TextUtils.isEmpty(passwordConfirm)) {
                showMsg("請輸入重打密碼");
                return;
            }

            if (!TextUtils.equals(password, passwordConfirm)) {
                showMsg("所輸入的密碼和重打密碼不相同");
                return;
            }

            // mPresenter is set only through setPresenter; nothing else in this class assigns it.
            mPresenter.register(phone, password);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);

        // The created presenter is not kept in a field here; this class gets it only when
        // setPresenter is called.
        new RegisterPresenter(new RemoteDataSource(), this, this);

        showHello();
        findViews();
        setListeners();

        // setLoadingIndicator and onPause use mProgressDialog without a null check, so they rely
        // on this line having run.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("請稍候...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void setPresenter(IRegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
    }

    private void showHello() {
        TextView helloTV = findViewById(R.id.hello_tv);
        helloTV.setText("我迷路了！！\n我該如何找到您~");
    }

    private void findViews() {
        mPhoneET = findViewById(R.id.phone_et);
        mPasswordET = findViewById(R.id.password_et);
        mPasswordConfirmET = findViewById(R.id.password_conform_et);
    }

    private void setListeners() {
        findViewById(R.id.back_tv).setOnClickListener(clickBack);
        findViewById(R.id.finish_tv).setOnClickListener(clickFinish);
    }

    /**
     * Accepts exactly ten characters starting with "09": "0912345678" passes, while "0812345678"
     * or a nine-character value fails. The remaining eight characters are not examined.
     */
    private boolean isPhoneNumber(String msg) {
        if (msg.length() != 10) {
            return false;
        }

        String subStr = msg.substring(0, 2);
        if (TextUtils.equals(subStr, "09")) {
            return true;
        }

        return false;
    }

    private void showMsg(String message) { // message => dialog text
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogBuilder.show();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // Both branches check isShowing, so repeating a call with the same value changes nothing.
        if (active && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        if (!active && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void openLoginPage() {
        // Only closes this screen; whatever activity lies below it becomes visible.
        finish();
    }

    @Override
    public void showMsg(String title, String message) {
        // The title is dropped; the dialog shows only the message.
        showMsg(message);
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }
}
