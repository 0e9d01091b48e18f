/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves: 
 * a failed request: errorCode 0 and errorDetail "connectionError" when no answer came, else the
 * HTTP code, "responseFromServerError" and the answer's body. */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorDetail;
    private final String errorBody;

    public ANError(int errorCode, String errorDetail, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorDetail() { return errorDetail; }

    public String getErrorBody() { return errorBody; }
}
