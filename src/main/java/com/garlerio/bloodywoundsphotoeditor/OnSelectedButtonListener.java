/*
 * Callbacks through which each screen fragment reports an integer button code to its host
 * activity.
 */
package com.garlerio.bloodywoundsphotoeditor;

public interface OnSelectedButtonListener {
    void onStartFragmentSelected(int id);
    void onSelectedFragment(int id);
    void onGameFragment(int id);
    void onDialogSelected(int id);
    void onEndClickButton(int id);
}
