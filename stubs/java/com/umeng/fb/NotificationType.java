// Stand-in for the Umeng feedback SDK (com.umeng.fb): no conversation is stored or sent, and no developer reply ever comes.
package com.umeng.fb;

public enum NotificationType {
    AlertDialog
}
