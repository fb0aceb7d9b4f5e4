// Stand-in for the Pinguo (Camera360) edit SDK's result: the path of the picture the editor returned.
package us.pinguo.edit.sdk.base;

/**
 * Result of one edit.
 */
public class PGEditResult {
    private final String mReturnPhotoPath;

    PGEditResult(String returnPhotoPath) {
        mReturnPhotoPath = returnPhotoPath;
    }

    public String getReturnPhotoPath() {
        return mReturnPhotoPath;
    }
}
