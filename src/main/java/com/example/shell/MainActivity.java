/*
 * Shows an alert dialog that echoes the text typed into the input field; onCreate hands a listener
 * this activity, and showSimpleDialog builds the dialog from the current input.
 */
package com.example.shell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import unnamed.ButtonClickListener;
import unnamed.R;
import unnamed.StringDecryptor;

public class MainActivity extends Activity {

    private Button buttonTest;
    private EditText editTextInput;

    // Entry point used by the click listener to open the dialog
    public static void openDialog(MainActivity activity) {
        activity.showSimpleDialog();
    }

    @Override
    @SuppressLint("MissingInflatedId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are looked up only after setContentView, since before it findViewById has no
        // layout to search.
        editTextInput = findViewById(R.id.editTextInput);
        buttonTest = findViewById(R.id.buttonTest);

        buttonTest.setOnClickListener(new ButtonClickListener(this));
    }

    public final void showSimpleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringDecryptor.decrypt("", ""));


        StringBuilder dialogMessage = new StringBuilder();
        dialogMessage.append(StringDecryptor.decrypt("", ""));
        // The field is read each time the dialog opens, so an empty field yields only the leading
        // text.
        dialogMessage.append(editTextInput.getText().toString());

        builder.setMessage(dialogMessage.toString());
        // With a null listener the button simply closes the dialog.
        builder.setPositiveButton(StringDecryptor.decrypt("", ""), null);

        builder.show();
    }
}
