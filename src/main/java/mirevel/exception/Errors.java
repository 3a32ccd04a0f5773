/*
 * Error messages are formatted with String.format and added to one shared list. toException copies
 * that list into an ErrorsException, so messages added later do not change an exception already
 * made.
 */
package mirevel.exception;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Collects error messages; an Errors made by withSource adds to the same list, each message tagged
 * with its source.
 */
public class Errors {
	private final List<String> messages;
	private final Object source;

	public Errors(){
		this(Lists.<String>newArrayList(), null);
	}

	private Errors(List<String> messages, Object source){
		this.messages = messages;
		this.source = source;
	}

	public Errors withSource(Object source){
		// The new object shares this list and does not copy it, so messages added through it also
		// make hasErrors true here.
		return new Errors(messages, source);
	}

	public void addMessage(String format, Object... args){
		String message = String.format(format, args);
		// With source "item" and message "bad", the stored text is "[item] bad".
		messages.add(source==null?message:String.format("[%s] %s", source, message));
	}

	public boolean hasErrors(){
		return !messages.isEmpty();
	}

	public ErrorsException toException(){
		return toException("出现错误!");
	}

	public ErrorsException toException(String message){
		return new ErrorsException(message, ImmutableList.copyOf(messages));
	}
}
