package mirevel.dsl.parser;

/**
 * A configuration entry made from its text.
 */
public class SimpleTextNode {
	private final String text;

	public SimpleTextNode(String text){
		this.text = text;
	}

	public String getText(){
		return text;
	}
}
