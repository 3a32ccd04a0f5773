package mirevel.type;

import com.google.common.base.Function;

import java.io.File;
import java.nio.charset.Charset;

import org.dom4j.Element;

public final class TypeConvertors {
	private TypeConvertors(){}

	/**
	 * Null gives null and a value of the type is returned as it is; anything else is made from its
	 * text, an Element's text or else String.valueOf.
	 */
	public static final class TypeConvertor<T>{
		private final Class<T> type;
		private final Function<String,T> fromText;

		private TypeConvertor(Class<T> type, Function<String,T> fromText){
			this.type = type;
			this.fromText = fromText;
		}

		public T convert(Object value){
			if(value==null||type.isInstance(value)){
				return type.cast(value);
			}
			return fromText.apply(value instanceof Element?((Element)value).getText():String.valueOf(value));
		}
	}

	public static final TypeConvertor<File> fileConvertor = new TypeConvertor<File>(File.class, File::new);
	public static final TypeConvertor<Charset> charsetConvertor = new TypeConvertor<Charset>(Charset.class, Charset::forName);
}
