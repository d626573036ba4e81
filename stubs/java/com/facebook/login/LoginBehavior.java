// Stand-in for the Facebook SDK's login behaviour choice.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
