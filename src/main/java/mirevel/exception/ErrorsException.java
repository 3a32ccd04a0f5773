package mirevel.exception;

import java.util.List;

public class ErrorsException extends Exception {
	private final List<String> errors;

	public ErrorsException(String message, List<String> errors){
		super(message);
		this.errors = errors;
	}

	/**
	 * The message, then one line per error with its source.
	 */
	public String formatErrors(){
		StringBuilder sb = new StringBuilder(getMessage());
		for(String error:errors){
			sb.append(System.lineSeparator()).append(error);
		}
		return sb.toString();
	}
}
