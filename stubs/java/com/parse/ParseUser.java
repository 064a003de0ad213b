/* Stand-in for Parse's ParseUser: the player signed in through ParseFacebookUtils. */
package com.parse;

import com.facebook.Session;

public class ParseUser {
    private static final ParseUser signedIn = new ParseUser();

    public static ParseUser getCurrentUser() {
        return Session.getActiveSession() != null ? signedIn : null;
    }
}
