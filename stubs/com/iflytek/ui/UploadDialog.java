/*
 * Stand-in for the speech SDK class com.iflytek.ui.UploadDialog (the dialog that uploads user
 * words). The app only declares a field of this type and never creates or calls it, so the
 * stand-in has no members.
 */
package com.iflytek.ui;

public class UploadDialog {
}
