/*
 * Stand-in for Facebook's Session (Facebook sign-in can't be reached here): one session, opened
 * by ParseFacebookUtils.initialize, which counts as signed in.
 */
package com.facebook;

public class Session {
    private static Session activeSession;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return true;
    }
}
