/*
 * Stand-in for Parse's ParseFacebookUtils (Parse and Facebook sign-in can't be reached here):
 * initialize opens the one Facebook session, and the player counts as signed in.
 */
package com.parse;

import com.facebook.Session;

public final class ParseFacebookUtils {
    public static void initialize(String appId) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session());
        }
    }

    public static Session getSession() {
        return Session.getActiveSession();
    }
}
