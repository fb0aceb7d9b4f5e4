// Stand-in for the Umeng update SDK: callback of the buttons of the update dialog.
package com.umeng.update;

/**
 * 更新对话框按钮回调 (5 立即更新, 6 以后再说, 7 忽略).
 */
public interface UmengDialogButtonListener {
    void onClick(int status);
}
