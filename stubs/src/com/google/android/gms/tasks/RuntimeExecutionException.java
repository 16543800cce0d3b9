/* Stand-in for Google Play services' RuntimeExecutionException (the real library is not served
 * here): thrown when the result of a failed Task is read. */
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
