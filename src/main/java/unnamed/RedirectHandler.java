package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the address that the server sent, from the activity that asked for it.
 */
public class RedirectHandler {

    public Activity activity;

    public RedirectHandler(Activity activity) {
        this.activity = activity;
    }

    public void redirect(String url) {
        // Started from the activity, so no new-task flag is needed. Any app handling ACTION_VIEW
        // for the address may open it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
