/* Stand-in for Facebook's FacebookException: the error a request dialog completes with. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
