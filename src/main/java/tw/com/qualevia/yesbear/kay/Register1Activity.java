/*
 * First registration step: asks for the bear's name, saves it with UserConfig.setName and moves on
 * to Register2Activity, while cancel just closes the screen. Register2Activity reads this saved
 * name back for its greeting, so it must be written before that screen starts.
 */
package tw.com.qualevia.yesbear.kay;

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

public class Register1Activity extends AppCompatActivity {

    private EditText mNameET;

    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Trimmed, so input of only spaces counts as empty and shows the prompt instead of
            // being saved.
            String name = mNameET.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showMsg("請輸入熊寶寶的名字");
                return;
            }

            UserConfig.setName(Register1Activity.this, name);

            Intent intent = new Intent(Register1Activity.this, Register2Activity.class);
            startActivity(intent);
            // Finishing keeps this step off the back stack; the back button on Register2Activity
            // starts a new copy of this screen rather than returning to this one.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);

        // findViews must run before any click can arrive, since clickNext reads mNameET.
        findViews();
        setListeners();
    }

    private void findViews() {
        mNameET = findViewById(R.id.name_et);
    }

    private void setListeners() {
        findViewById(R.id.cancel_tv).setOnClickListener(clickCancel);
        findViewById(R.id.finish_tv).setOnClickListener(clickNext);
    }

    private void showMsg(String message) { // message => dialog text
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(message);
        // The OK handler is empty, so the button only closes the dialog; setCancelable also lets
        // back or an outside tap close it.
        dialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogBuilder.show();
    }
}
