package errors;

import java.io.IOException;

/**
 * The server refused the terminal's credentials. An IOException so OkHttp's interceptors may throw it.
 */
public class AuthException extends IOException {

    public AuthException(String message) {
        super(message);
    }
}
