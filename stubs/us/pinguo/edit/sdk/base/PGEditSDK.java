// Stand-in for the Pinguo (Camera360) edit SDK's entry point: starts the stand-in editor, which
// hands the picture back unedited, and reads its result.
package us.pinguo.edit.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Entry point of the photo editor.
 */
public class PGEditSDK {
    /** Request code the editor's result comes back under. */
    public static final int REQUEST_EDIT = 50016;
    public static final String EXTRA_INPUT_PATH = "pg_edit_input_path";
    public static final String EXTRA_OUTPUT_PATH = "pg_edit_output_path";
    public static final String EXTRA_RESULT_PATH = "pg_edit_result_path";

    private static PGEditSDK sInstance;

    public static synchronized PGEditSDK instance() {
        if (sInstance == null) {
            sInstance = new PGEditSDK();
        }
        return sInstance;
    }

    public void initSDK(Application application) {
        // The stand-in editor needs no set-up (no native libraries, no licence key).
    }

    /**
     * Opens the editor on inputPath; the result comes back to the activity under 50016.
     */
    public void startEdit(Activity activity, Class<? extends Activity> editActivity, String inputPath, String outputPath) {
        Intent intent = new Intent(activity, editActivity);
        intent.putExtra(EXTRA_INPUT_PATH, inputPath);
        intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    public PGEditResult handleEditResult(Intent data) {
        return new PGEditResult(data == null ? null : data.getStringExtra(EXTRA_RESULT_PATH));
    }
}
