package zone.outwar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The code-entry screen's Apply button, inflated from ingression_text_view.
 */
public class ApplyCodeBtn extends IngressButton {
    public ApplyCodeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
