/*
 * Shows two buttons that open the hidden image or hidden video screen, choosing the target by the
 * tapped button's id. A password prompt is shown only when the "MY_PREF" preference
 * "MY_ISPASSWORDSET" holds the string "true"; otherwise the screen starts at once. The typed text,
 * trimmed, must equal the stored "MY_PASSWORD" for the screen to start, and a mismatch only shows
 * a toast.
 */
package selvedor.gallery.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import selvedor.gallery.Activity.HiddenImagesActivity;
import selvedor.gallery.Activity.HiddenVideoActivity;
import selvedor.gallery.R;

/**
 * The two hidden folders. While a password is set (SetPasswordActivity), it is asked for before
 * either one opens.
 */
public class HiddenFilesFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hidden_files, container, false);
        view.findViewById(R.id.btnHiddenImages).setOnClickListener(this);
        view.findViewById(R.id.btnHiddenVideos).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any id other than btnHiddenImages opens the video screen.
        final Intent intent = new Intent(getActivity(), v.getId() == R.id.btnHiddenImages ? HiddenImagesActivity.class : HiddenVideoActivity.class);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        // A missing preference reads as the empty string, which counts as no password.
        if (!sharedPreferences.getString("MY_ISPASSWORDSET", "").equals("true")) {
            startActivity(intent);
            return;
        }
        // The intent and preferences are final because the dialog's listener reads them after this
        // method returns.
        final EditText etPassword = new EditText(getActivity());
        // Numeric input with the password variation gives a digit keypad and masks what is typed.
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(getActivity())
                .setTitle("Enter Password")
                .setView(etPassword)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (etPassword.getText().toString().trim().equals(sharedPreferences.getString("MY_PASSWORD", ""))) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Wrong Password", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
