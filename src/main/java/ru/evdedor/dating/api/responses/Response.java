/*
 * Holds an API reply's error list and, for failed calls, the exception plus a numeric code derived
 * from it. Each constructor either copies another instance or takes an exception; both route
 * exceptions through applyException, which is the only place code is set.
 */
package ru.evdedor.dating.api.responses;

import com.google.gson.annotations.SerializedName;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import retrofit.RetrofitError;

public class Response implements Serializable {

    @SerializedName("errors")
    public List<Error> errors;
    /**
     * Stays 0 unless an exception was applied.
     */
    public         int code;
    private Exception mException;

    public Response() {}

    /**
     * Only errors and the exception are taken over; when the source has no exception its code is
     * not copied, so this copy keeps code 0.
     */
    public Response(Response response) {
        if (response.getException() != null) {
            applyException(response.getException());
        }
        this.errors = response.errors;
    }

    public Response(Exception exception) {
        applyException(exception);
    }

    /**
     * Maps a failure to a code. For RetrofitError, the NETWORK and UNEXPECTED kinds give 1005;
     * other kinds use the HTTP status: 401 gives 1003, any 5xx gives 1004 (for example 503), and
     * anything else gives 1005. Otherwise, a socket timeout gives 1002, a missing file 1001, an
     * unknown host 1000, and any other exception 1005.
     */
    private void applyException(Exception exception) {
        mException = exception;
        if (exception instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) exception;
            switch (retrofitError.getKind()) {
                case NETWORK:
                case UNEXPECTED:
                    code = 1005;
                    break;
                default:
                    int statusCode = retrofitError.getResponse()
                                                  .getStatus();
                    if (statusCode == 401) {
                        code = 1003;
                    } else if (statusCode >= 500 && statusCode < 600) {
                        code = 1004;
                    } else {
                        code = 1005;
                    }
                    break;
            }
        } else if (exception instanceof SocketTimeoutException) {
            code = 1002;
        } else if (exception instanceof FileNotFoundException) {
            code = 1001;
        } else if (exception instanceof UnknownHostException) {
            code = 1000;
        } else {
            code = 1005;
        }
    }

    public Exception getException() {
        return mException;
    }

    /**
     * One entry of the JSON "errors" array. details is left as a plain Object, so Gson fills it
     * with whatever structure the JSON holds.
     */
    public static class Error {

        @SerializedName("code")
        public int    code;
        @SerializedName("details")
        public Object details;
    }
}
