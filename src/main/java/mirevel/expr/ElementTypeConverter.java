/*
 * Extends OGNL's default conversion: an Element converted to String yields its text, any value
 * converted to File or Charset goes through the shared TypeConvertors, and every other case falls
 * back to OGNL.
 */
package mirevel.expr;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import ognl.DefaultTypeConverter;

import org.dom4j.Element;

import mirevel.type.TypeConvertors;

public class ElementTypeConverter extends DefaultTypeConverter{
	public Object convertValue(Map context, Object value, Class toType) {
		if(toType==String.class&&value instanceof Element){
			return ((Element)value).getText();
		}else if(toType==File.class){
			return TypeConvertors.fileConvertor.convert(value);
		}else if(toType==Charset.class){
			return TypeConvertors.charsetConvertor.convert(value);
		}else{
			return super.convertValue(context, value, toType);
		}
	}
}
