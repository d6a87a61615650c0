/*
 * Stand-in for the app's barcode scanner screen, which scans a code with the camera through a
 * scanner library that is not in the tree (no scanner library is imported anywhere) and cannot run
 * here. This one takes the code typed in a text field instead, and answers as the scanner does:
 * RESULT_OK with the code text in the extra RAW_RESULT, or RESULT_CANCELED on back.
 */
package com.belmenix.audit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class BarCodeScannerActivity extends Activity {
    /** Extra of the result: the text of the scanned code. */
    public static final String RAW_RESULT = "com.belmenix.audit.activities.BarCodeScannerActivity.RAW_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText codeEt = new EditText(this);
        codeEt.setInputType(InputType.TYPE_CLASS_TEXT);
        codeEt.setHint("Code");
        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEt.getText().toString().trim();
                if (code.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(RAW_RESULT, code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(codeEt);
        layout.addView(okBtn);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
