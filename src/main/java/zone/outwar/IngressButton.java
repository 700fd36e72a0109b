/*
 * Button subclass with the two stock view constructors, extended by ApplyCodeBtn and NoCodeBtn so
 * both share one type.
 */
package zone.outwar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Base of the code-entry screen's buttons.
 */
public class IngressButton extends Button {
    public IngressButton(Context context) {
        super(context);
    }

    public IngressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
