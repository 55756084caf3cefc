/*
 * Login screen acting as the view for LoginPresenter. In onCreate it builds the presenter, jumps
 * straight to GameActivity when UserConfig reports a login, then wires up the form. Every resume
 * refills the phone and password fields from UserConfig. The login button checks for non-empty
 * trimmed input before handing it to the presenter. On pause, mIsActive turns false and the
 * progress dialog is dismissed, so the presenter can tell the screen is hidden.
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

import tw.com.qualevia.yesbear.R;
import tw.com.qualevia.yesbear.database.UserConfig;

public class LoginActivity extends AppCompatActivity implements ILoginContract.View {
    private ILoginContract.Presenter mPresenter;
    private ProgressDialog mProgressDialog;

    private EditText mPhoneET, mPasswordET;
    private boolean mIsActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The instance is not kept here. mPresenter is assigned only through setPresenter, so
        // clickLogin depends on the presenter calling it, as GamePresenter does in its
        // constructor.
        new LoginPresenter(new RemoteDataSource(), this, this);

        // checkRegister may call finish(), but onCreate still continues to find the views, set the
        // listeners and build the dialog.
        checkRegister();
        findViews();
        setListeners();

        // onPause and setLoadingIndicator dereference this dialog, so it must be created here in
        // onCreate.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("請稍候...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void setPresenter(ILoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fields are refilled on every resume, for example after coming back from
        // Register1Activity, which overwrites any unsaved edits.
        showData();
        mIsActive = true;
    }

    private void checkRegister() {
        String isRegister = UserConfig.isLogin(this);
        // The value is named isRegister here but comes from UserConfig.isLogin; only "Y" skips the
        // login screen.
        if (TextUtils.equals(isRegister, "Y")) {
            startActivity(new Intent(this, GameActivity.class));
            finish();
        }
    }

    private void findViews() {
        mPhoneET = findViewById(R.id.account_et);
        mPasswordET = findViewById(R.id.password_et);
    }

    private void setListeners() {
        findViewById(R.id.login_tv).setOnClickListener(clickLogin);
        findViewById(R.id.register_tv).setOnClickListener(clickRegister);
    }

    private void showData() {
        String account = UserConfig.getPhone(this);
        String password = UserConfig.getPassword(this);
        mPhoneET.setText(account);
        mPasswordET.setText(password);
    }

    private void showMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The OK listener does nothing, so tapping OK, pressing back or touching outside simply
        // closes the dialog.
        builder.setCancelable(true);
        builder.setMessage(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // The isShowing guards make repeated calls harmless, so two true calls never stack dialogs
        // and a false call with nothing showing does nothing.
        if (active && !mProgressDialog.isShowing()) mProgressDialog.show();
        if (!active && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    @Override
    public void openGamePage() {
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
        // finish() removes the login screen from the back stack, so pressing back from the game
        // does not return here.
        finish();
    }

    @Override
    public void showMsg(String title, String message) {
        // The title is dropped and only the message is shown.
        showMsg(message);
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    private View.OnClickListener clickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Trimming makes whitespace-only input count as empty. It also means the password sent
            // loses any leading or trailing spaces.
            String account = mPhoneET.getText().toString().trim();
            String password = mPasswordET.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showMsg("請輸入手機號碼");
            }else if (TextUtils.isEmpty(password)) {
                showMsg("請輸入密碼");
            } else {
                mPresenter.login(account, password);
            }
        }
    };

    private View.OnClickListener clickRegister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The login screen is not finished here, so pressing back returns to it and onResume
            // refills the fields.
            Intent intent = new Intent(LoginActivity.this, Register1Activity.class);
            startActivity(intent);
        }
    };
}
