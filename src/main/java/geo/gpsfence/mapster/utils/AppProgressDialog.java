package geo.gpsfence.mapster.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A dialog with a spinning progress bar, shown while work runs. */
public class AppProgressDialog extends Dialog {
    public AppProgressDialog(Context context) {
        super(context);
        // Back and outside taps can't dismiss it, so the caller must dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
