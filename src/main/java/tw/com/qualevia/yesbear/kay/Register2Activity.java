/*
 * Second registration step: greets the user with the bear name saved in step one, asks for the
 * parent's name, saves it with UserConfig.setUserName and goes on to Register3Activity. Back
 * starts Register1Activity again and finishes this screen, so the steps replace each other rather
 * than stacking. showHello runs once in onCreate, so it shows whatever name was stored when the
 * screen opened.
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
import android.widget.TextView;

import tw.com.qualevia.yesbear.R;
import tw.com.qualevia.yesbear.database.UserConfig;

public class Register2Activity extends AppCompatActivity {

    private EditText mNameET;

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Register2Activity.this, Register1Activity.class);
            startActivity(intent);
            // A new Register1Activity is started rather than an old one resumed, so its input
            // field opens empty, while the name already saved in UserConfig is kept.
            finish();
        }
    };

    private View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Whitespace-only input counts as empty because of the trim.
            String name = mNameET.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showMsg("請輸入熊爸或熊媽的名字");
                return;
            }

            UserConfig.setUserName(Register2Activity.this, name);

            Intent intent = new Intent(Register2Activity.this, Register3Activity.class);
            startActivity(intent);
            // Finishing after the start keeps only one registration step open at a time.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);

        showHello();
        findViews();
        setListeners();
    }

    private void showHello() {
        String name = UserConfig.getName(this);
        TextView helloTV = findViewById(R.id.hello_tv);
        // The saved name sits between the two fixed greeting phrases, with a line break before the
        // question.
        helloTV.setText("您好！我是~ " + name + "\n我該怎麼稱呼您");
    }

    private void findViews() {
        mNameET = findViewById(R.id.name_et);
    }

    private void setListeners() {
        findViewById(R.id.back_tv).setOnClickListener(clickBack);
        findViewById(R.id.finish_tv).setOnClickListener(clickNext);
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
}
