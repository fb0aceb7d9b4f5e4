// Stand-in for the Pinguo (Camera360) edit SDK's editor screen: it applies no edit and hands the
// picture back unedited (copied to the output path when that differs from the input).
package us.pinguo.edit.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import us.pinguo.edit.sdk.base.PGEditSDK;

/**
 * Photo editor: returns the input picture as the edited one.
 */
public class PGEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String input = getIntent().getStringExtra(PGEditSDK.EXTRA_INPUT_PATH);
        String output = getIntent().getStringExtra(PGEditSDK.EXTRA_OUTPUT_PATH);
        if (input == null || !new File(input).isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String result = input;
        if (output != null && !new File(output).getAbsolutePath().equals(new File(input).getAbsolutePath())) {
            try {
                copy(new File(input), new File(output));
                result = output;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(PGEditSDK.EXTRA_RESULT_PATH, result));
        finish();
    }

    private static void copy(File from, File to) throws IOException {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
