/* Stand-in for Facebook's FacebookOperationCanceledException: the player cancelled a dialog. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
