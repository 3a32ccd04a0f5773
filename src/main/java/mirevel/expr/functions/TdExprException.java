/*
 * Unchecked exception raised when an expression function is missing, fails on invocation, or gets
 * an argument that cannot be converted.
 */
package mirevel.expr.functions;

public class TdExprException  extends RuntimeException{

	public TdExprException() {
		super();
	}

	public TdExprException(String message, Throwable cause) {
		super(message, cause);
	}

	public TdExprException(String message) {
		super(message);
	}

	public TdExprException(Throwable cause) {
		super(cause);
	}

}
