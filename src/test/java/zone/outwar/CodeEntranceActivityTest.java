/*
 * Robolectric check of the code-entry screen: a click on the OK button must start MainActivity and
 * finish the entry screen.
 */
package zone.outwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeEntranceActivityTest {

    @Test
    public void applyStartsTheGameScreenAndFinishesCodeEntry() {
        CodeEntranceActivity activity = Robolectric.setupActivity(CodeEntranceActivity.class);
        activity.findViewById(R.id.code_btn_ok).performClick();
        // The shadow records each startActivity intent; a null here means nothing was started, and
        // the next line then throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
