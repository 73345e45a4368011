// Stand-in for the B4A runtime's IntentWrapper (outside code that no registry serves), written from
// this project's callers.
package anywheresoftware.b4a.objects;

import android.content.Intent;

public class IntentWrapper {
    private Intent intent;

    public Intent getObject() {
        return intent;
    }

    public void setObject(Intent intent) {
        this.intent = intent;
    }

    /** "" when the intent has no action. */
    public String getAction() {
        return intent == null || intent.getAction() == null ? "" : intent.getAction();
    }
}
