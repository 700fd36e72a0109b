/*
 * Shows the code-entry screen and wires its OK button. A tap starts MainActivity through
 * MainActivity.start and then finishes this activity.
 */
package zone.outwar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CodeEntranceActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain code_btn_ok as an ApplyCodeBtn and code_btn_cancel as a
        // NoCodeBtn, or the casts in init fail.
        setContentView(R.layout.ingression_text_view);

        init();

    }

    private void init() {

        ApplyCodeBtn okButton = (ApplyCodeBtn) findViewById(R.id.code_btn_ok);
        NoCodeBtn btn = (NoCodeBtn) findViewById(R.id.code_btn_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.start(CodeEntranceActivity.this);
                // Finishing after the start means that pressing back in MainActivity does not
                // return to this screen.
                finish();
            }

        });
    }

}
