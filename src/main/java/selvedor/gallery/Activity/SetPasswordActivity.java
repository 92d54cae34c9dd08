/*
 * Sets or changes a four-character password kept in the "MY_PREF" preferences together with a
 * four-character security number. When neither value is stored, all three fields are shown and the
 * button reads SET. When both are stored, only the security-number field is shown and the button
 * reads OK; a matching number reveals the password fields and switches the button to SET. onClick
 * branches on the button's current text, so that text is the screen's state. If only one of the
 * two keys is stored, neither branch runs and the views keep their layout state.
 */
package selvedor.gallery.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import selvedor.gallery.R;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    //View
    private EditText etNewEnterPassword,etConfirmEnterPassword,etSecurityNumber;
    private Button btnSetNewPassword;
    private ImageView ivBackForSetPasswordActivity;
    //Shared Preference
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        // call method
        bindView();
        //Shared Preference
        sharedPreferences = getSharedPreferences("MY_PREF",MODE_PRIVATE);
        // Both keys empty means no password has been set yet.
        if(sharedPreferences.getString("MY_NUMBER","").equals("") && sharedPreferences.getString("MY_PASSWORD","").equals("")){
            etNewEnterPassword.setVisibility(View.VISIBLE);
            etConfirmEnterPassword.setVisibility(View.VISIBLE);
            etSecurityNumber.setVisibility(View.VISIBLE);
            btnSetNewPassword.setText("SET");
        } else if(!sharedPreferences.getString("MY_NUMBER","").equals("") && !sharedPreferences.getString("MY_PASSWORD","").equals("")){
            // password already set: ask for the security number first
            etNewEnterPassword.setVisibility(View.GONE);
            etConfirmEnterPassword.setVisibility(View.GONE);
            etSecurityNumber.setVisibility(View.VISIBLE);
            btnSetNewPassword.setText("OK");
        }
    }

    // *********************************** OWN CREATED METHOD **************************************
    // find View
    private void bindView() {
        etNewEnterPassword = findViewById(R.id.etNewEnterPassword);
        etConfirmEnterPassword = findViewById(R.id.etConfirmEnterPassword);
        etSecurityNumber = findViewById(R.id.etSecurityNumber);
        btnSetNewPassword = findViewById(R.id.btnSetNewPassword);
        ivBackForSetPasswordActivity = findViewById(R.id.ivBackForSetPasswordActivity);
        ivBackForSetPasswordActivity.setOnClickListener(this);
        btnSetNewPassword.setOnClickListener(this);
    }

    // ******************************** MUST IMPLEMENT METHOD ***************************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackForSetPasswordActivity:
                onBackPressed();
                break;
            case R.id.btnSetNewPassword:
                // Comparison is case-insensitive on the button label, since it is upper-cased
                // first.
                if(btnSetNewPassword.getText().toString().toUpperCase().equals("SET")){
                    // Any trimmed length other than 4 is rejected, including empty, e.g. "12345"
                    // fails. Fields are checked in order (new, confirm, number), and only the
                    // first failing field gets an error.
                    if(etNewEnterPassword.getText().toString().trim().length()==0 || etNewEnterPassword.getText().toString().trim().length() != 4){
                        etNewEnterPassword.setError("Enter Proper Field");
                    } else if(etConfirmEnterPassword.getText().toString().trim().length()==0 || etConfirmEnterPassword.getText().toString().trim().length() != 4){
                        etConfirmEnterPassword.setError("Enter Proper Field");
                    } else if(etSecurityNumber.getText().toString().trim().length()==0 || etSecurityNumber.getText().toString().trim().length() != 4){
                        etSecurityNumber.setError("Enter Proper Number");
                    } else if(!etNewEnterPassword.getText().toString().trim().equals(etConfirmEnterPassword.getText().toString().trim())){
                        Toast.makeText(this, "Password doesn't match", Toast.LENGTH_SHORT).show();
                    } else {
                        // The password, the security number and the "true" flag are written
                        // together as strings.
                        editor = sharedPreferences.edit();
                        editor.putString("MY_PASSWORD",etNewEnterPassword.getText().toString().trim());
                        editor.putString("MY_NUMBER", etSecurityNumber.getText().toString().trim());
                        editor.putString("MY_ISPASSWORDSET","true");
                        // commit writes synchronously, so the preferences are stored before the
                        // activity finishes.
                        editor.commit();
                        finish();
                    }
                } else if(btnSetNewPassword.getText().toString().toUpperCase().equals("OK")){
                    // The trimmed entry is compared to the stored number. On a match the number
                    // field stays visible, so the next SET tap also overwrites the stored number.
                    if(etSecurityNumber.getText().toString().trim().equals(sharedPreferences.getString("MY_NUMBER",""))){
                        etNewEnterPassword.setVisibility(View.VISIBLE);
                        etConfirmEnterPassword.setVisibility(View.VISIBLE);
                        btnSetNewPassword.setText("SET");
                    } else {
                        // A wrong number leaves the screen in OK mode, so the user can try again.
                        Toast.makeText(this, "Incorrect Security Number...", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }
    // *********************** EVENT HANDLING METHOD **********************

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
