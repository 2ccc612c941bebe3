/*
 * show starts a screen that displays the message and question passed as extras. Its result reaches
 * the caller's onActivityResult under the given requestCode: RESULT_OK from the confirm button,
 * RESULT_CANCELED from the cancel button.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to confirm: a message, a question, and two buttons. Confirming answers the caller
 * with RESULT_OK, cancelling with RESULT_CANCELED.
 */
public class ConfirmActivity extends WearActivityBase {
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_QUESTION = "EXTRA_QUESTION";

    /**
     * requestCode comes back unchanged with the result, so a caller can tell several confirmations
     * apart.
     */
    public static void show(Activity caller, int requestCode, String message, String question) {
        caller.startActivityForResult(new Intent(caller, ConfirmActivity.class)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_QUESTION, question), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        // The message is placed above the question; a missing extra leaves its text view empty.
        for (String extra : new String[]{EXTRA_MESSAGE, EXTRA_QUESTION}) {
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setText(getIntent().getStringExtra(extra));
            layout.addView(text);
        }

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        // Leaving with back instead of a button also reports RESULT_CANCELED, the activity's
        // default result.
        cancel.setOnClickListener(v -> answer(RESULT_CANCELED));
        buttons.addView(cancel);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> answer(RESULT_OK));
        buttons.addView(confirm);
        layout.addView(buttons);

        setContentView(layout);
    }

    /**
     * The result is set before finish so that the caller receives it.
     */
    private void answer(int result) {
        setResult(result);
        finish();
    }
}
