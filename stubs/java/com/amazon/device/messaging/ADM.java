// Compile-only stand-in for Amazon Device Messaging; the build removes it so Class.forName fails.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    public ADM(Context context) {
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
    }
}
