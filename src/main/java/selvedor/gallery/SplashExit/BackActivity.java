/*
 * Asks whether to leave the app.
 */
package selvedor.gallery.SplashExit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import selvedor.gallery.Activity.Main2Activity;
import selvedor.gallery.R;

/**
 * The exit screen: Yes closes the app, No returns to the main screen.
 */
public class BackActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        bindView();
    }

    private void bindView() {
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                // finishAffinity closes this screen and every activity beneath it in the task that
                // shares its affinity, not only this one.
                finishAffinity();
                break;
            case R.id.btnNo:
                // The main screen is started as a new instance before this screen finishes, so the
                // user lands there rather than on whatever lay below.
                startActivity(new Intent(this, Main2Activity.class));
                finish();
                break;
        }
    }
}
