package errors;

import java.io.IOException;

/**
 * The version server could not be reached or the connection failed.
 */
public class NetworkException extends IOException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public static NetworkException fromIOException(IOException e) {
        return new NetworkException(e.getMessage(), e);
    }
}
