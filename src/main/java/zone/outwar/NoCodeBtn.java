package zone.outwar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The code-entry screen's Cancel button, inflated from ingression_text_view.
 */
public class NoCodeBtn extends IngressButton {
    public NoCodeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
