/*
 * Keeps one lazily created shared instance whose public activity field lets fragments reach the
 * HomeActivity; the field must be set before anyone reads it.
 */
package grant.audio.cutter.and.joiner.cache;

import grant.audio.cutter.and.joiner.HomeActivity;

public class ActivityContext {
    static ActivityContext instance = null;
    public HomeActivity activity;

    private ActivityContext() {
    }

    public static ActivityContext instance() {
        if (instance == null) {
            instance = new ActivityContext();
        }
        return instance;
    }
}
