// Stand-in for the outside ExplosionField library, which is not served here. It has only the two
// members the app calls, written from those callers: the target shrinks and fades out.
package com.explosionfield;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-window overlay on the activity's content. It draws nothing and takes no touches; explode
 * animates the target view itself.
 */
public class ExplosionField extends View {

    private static final long duration = 500;

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ExplosionField explosionField = new ExplosionField(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(explosionField,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    /**
     * Shrinks the view to nothing and fades it out. The view keeps scale and alpha 0 afterwards;
     * the caller restores them. A view that is not attached keeps the animation pending and never
     * shows it.
     */
    public void explode(View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(duration);
    }
}
