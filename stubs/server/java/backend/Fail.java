// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

/** Thrown by a handler to answer {statusCode: code} (−7 not logged in, −1 bad request, …). */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int code;

    Fail(int code) {
        super(null, null, false, false);
        this.code = code;
    }
}
