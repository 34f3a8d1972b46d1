// Stand-in for FancyButton (mehdi.sakout.fancybuttons), which no registry serves: a plain Button,
// so layouts give it android:text and the usual button background.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
