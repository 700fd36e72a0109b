/*
 * An IngressButton subclass whose only constructor passes a Context to IngressButton.
 */
package zone.outwar;

import android.content.Context;

public class IButtonOk extends IngressButton {
    public IButtonOk(Context context) {
        super(context);
    }
}
