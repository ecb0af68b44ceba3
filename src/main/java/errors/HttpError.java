package errors;

/**
 * A non-2xx answer of the version server, from the raw status line.
 */
public class HttpError extends RuntimeException {

    public int statusCode;

    public String statusMessage;

    @Override
    public String getMessage() {
        return "HTTP " + statusCode + " " + statusMessage;
    }
}
