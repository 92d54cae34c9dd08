/*
 * Lets the user set a 4-digit password and security number, stored in the private "MY_PREF"
 * preferences under MY_NUMBER and MY_PASSWORD. onCreate chooses which fields are visible based on
 * whether a security number is already stored. The button handler branches on
 * Main2Activity.blnIsFromForgotPassword, a static flag shared with that activity. In that mode, a
 * matching 4-character number reveals the password fields and clears the flag. Otherwise, the
 * values are saved and Main2Activity is started only when the entered number equals a stored one
 * and both passwords are 4 characters and equal.
 */
package selvedor.gallery.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.florent37.materialtextfield.MaterialTextField;

import selvedor.gallery.R;

public class LockActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBackForLockActivity;
    /**
     * The material containers that wrap the password fields; their visibility is switched together
     * with the fields.
     */
    private MaterialTextField etConfirmEnterPasswordContainer, etNewEnterPasswordContainer;
    /**
     * Read once in onCreate; onClick calls getSharedPreferences again rather than using this
     * field.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private EditText etSecurityNumber, etNewEnterPassword, etConfirmEnterPassword;
    private Button btnSetNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        bindView();

        // MODE_PRIVATE keeps the preferences file readable only by this app.
        sharedPreferences = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);

        // An empty string means no number is stored. With a stored number only the number field
        // stays shown and the button reads "Set"; without one all fields are shown and it reads
        // "Ok".
        if (!sharedPreferences.getString("MY_NUMBER", "").equals("")) {
            etSecurityNumber.setVisibility(View.VISIBLE);
            etNewEnterPassword.setVisibility(View.GONE);
            etNewEnterPasswordContainer.setVisibility(View.GONE);
            etConfirmEnterPassword.setVisibility(View.GONE);
            btnSetNewPassword.setText("Set");
        } else {
            etSecurityNumber.setVisibility(View.VISIBLE);
            etNewEnterPassword.setVisibility(View.VISIBLE);
            etNewEnterPasswordContainer.setVisibility(View.VISIBLE);
            etConfirmEnterPassword.setVisibility(View.VISIBLE);
            btnSetNewPassword.setText("Ok");
        }
    }

    private void bindView() {
        etSecurityNumber = findViewById(R.id.etSecurityNumber);
        etNewEnterPassword = findViewById(R.id.etNewEnterPassword);
        etConfirmEnterPassword = findViewById(R.id.etConfirmEnterPassword);
        btnSetNewPassword = findViewById(R.id.btnSetNewPassword);
        btnSetNewPassword.setOnClickListener(this);

        ivBackForLockActivity = findViewById(R.id.ivBackForLockActivity);
        ivBackForLockActivity.setOnClickListener(this);

        etConfirmEnterPasswordContainer = findViewById(R.id.etConfirmEnterPasswordContainer);
        etNewEnterPasswordContainer = findViewById(R.id.etNewEnterPasswordContainer);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackForLockActivity:
                finish();
                break;
            case R.id.btnSetNewPassword:
                // Forgot-password mode is a static flag set by Main2Activity, so it survives
                // between screens in the same process.
                if (Main2Activity.blnIsFromForgotPassword) {
                    // The trimmed number must be exactly 4 characters: " 1234 " passes, "123"
                    // fails.
                    if (etSecurityNumber.getText().toString().trim().length() != 0 && etSecurityNumber.getText().toString().trim().length() == 4) {
                        // If nothing is stored, the "" default cannot match a 4-character input,
                        // so this shows the error.
                        if (getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("MY_NUMBER", "").equals(etSecurityNumber.getText().toString().trim())) {
                            etSecurityNumber.setVisibility(View.VISIBLE);
                            etNewEnterPassword.setVisibility(View.VISIBLE);
                            etNewEnterPasswordContainer.setVisibility(View.VISIBLE);
                            etConfirmEnterPassword.setVisibility(View.VISIBLE);
                            etConfirmEnterPasswordContainer.setVisibility(View.VISIBLE);
                            // Clearing the flag sends the next press to the branch that checks and
                            // saves passwords.
                            Main2Activity.blnIsFromForgotPassword = false;
                        } else {
                            Toast.makeText(this, "Incorrect Security Number", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(this, "Incorrect Security Number", Toast.LENGTH_SHORT).show();

                    }
                } else {

                    // With no stored number, this press only reveals the fields and saves nothing.
                    if (getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("MY_NUMBER", "").equals("")) {
                        etNewEnterPassword.setVisibility(View.VISIBLE);
                        etNewEnterPasswordContainer.setVisibility(View.VISIBLE);
                        etConfirmEnterPassword.setVisibility(View.VISIBLE);
                        etConfirmEnterPasswordContainer.setVisibility(View.VISIBLE);
                        etSecurityNumber.setVisibility(View.VISIBLE);

                    } else {
                        // The entered security number must equal the stored one before any
                        // password is checked.
                        if (getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("MY_NUMBER", "").equals(etSecurityNumber.getText().toString().trim())) {
                            etNewEnterPassword.setVisibility(View.VISIBLE);
                            etNewEnterPasswordContainer.setVisibility(View.VISIBLE);
                            etConfirmEnterPassword.setVisibility(View.VISIBLE);
                            etConfirmEnterPasswordContainer.setVisibility(View.VISIBLE);
                            etSecurityNumber.setVisibility(View.VISIBLE);


                            // The new password must be exactly 4 characters after trimming;
                            // otherwise a toast shows and the handler returns.
                            if (etNewEnterPassword.getText().toString().trim().length() == 4 && etNewEnterPassword.getText().toString().trim().length() != 0) {
                            } else {
                                Toast.makeText(LockActivity.this, "Enter Proper Password", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The confirmation must also be 4 characters and equal to the new
                            // password: "1234"/"1234" saves, "1234"/"1243" shows the error.
                            if (etConfirmEnterPassword.getText().toString().trim().length() == 4 && etConfirmEnterPassword.getText().toString().trim().length() == 4 && etNewEnterPassword.getText().toString().trim().equals(etConfirmEnterPassword.getText().toString().trim())) {
                                // commit writes synchronously, so the new values are stored before
                                // Main2Activity starts.
                                editor = getSharedPreferences("MY_PREF", MODE_PRIVATE).edit();
                                editor.putString("MY_NUMBER", etSecurityNumber.getText().toString().trim());
                                editor.putString("MY_PASSWORD", etNewEnterPassword.getText().toString().trim());
                                editor.commit();
                                // This screen finishes after starting Main2Activity, so back from
                                // there does not return here.
                                startActivity(new Intent(LockActivity.this, Main2Activity.class));
                                finish();
                            } else {
                                Toast.makeText(LockActivity.this, "Enter Proper Password", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(this, "Incorrect Security Number", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
