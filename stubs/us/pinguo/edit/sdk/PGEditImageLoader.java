// Stand-in for the Pinguo (Camera360) edit SDK's image loader: the stand-in editor shows no
// gallery of its own, so there is nothing to set up.
package us.pinguo.edit.sdk;

import android.content.Context;

/**
 * Image loader of the photo editor.
 */
public class PGEditImageLoader {

    public static void initImageLoader(Context context) {
        // The stand-in editor loads no thumbnails.
    }
}
