package com.garrafen.signandsave.portalaccess;

/**
 * Error body the portal sends with a failed request, read by Gson:
 * {@code {"status": 404, "error": "Not Found", "message": "No such user"}}.
 */
public class ServiceError {
    private int status;
    private String error;
    private String message;

    /**
     * @return e.g. "404 Not Found: No such user"; only the fields the portal sent
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        // Gson leaves an absent status at zero, so zero is treated as "not sent".
        if (status != 0) {
            text.append(status);
        }
        if (error != null) {
            // Separators are added only after an earlier part, e.g. "Not Found: x" when status is
            // absent.
            text.append(text.length() > 0 ? " " : "").append(error);
        }
        if (message != null) {
            text.append(text.length() > 0 ? ": " : "").append(message);
        }
        // All three fields absent still gives a readable message, never an empty one.
        return text.length() > 0 ? text.toString() : "portal error without details";
    }
}
