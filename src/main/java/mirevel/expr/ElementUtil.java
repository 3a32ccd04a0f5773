/*
 * Static helpers that read, write, remove and create child elements of a dom4j tree, reaching
 * nested children through dot-separated paths such as "a.b.c".
 */
package mirevel.expr;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ElementUtil {
	
	/**
	 * Walks the path one segment at a time and creates any missing element on the way; a null
	 * value still creates the target element but leaves its text untouched.
	 */
	public static void setChildValue(Element object,String key,String value){
		if(key.indexOf(".")==-1){
			Element ele = object.element(key);
			if(ele==null){
				ele = object.addElement(key);
				if(value!=null)ele.setText(value);
			}else{
				if(value!=null)ele.setText(value);
			}
		}else{
			String k = key.substring(0,key.indexOf("."));
			String k2 = key.substring(key.indexOf(".")+1);
			Element ele = object.element(k);
			if(ele==null){
				ele = object.addElement(k);
			}
			setChildValue(ele, k2, value);
		}
	}
	
	/**
	 * Returns null as soon as any segment of the path has no matching child.
	 */
	public static String getChildValue(Element object,String key){
		if(key.indexOf(".")==-1){
			Element ele = object.element(key);
			return ele==null?null:ele.getText();
		}else{
			String k = key.substring(0,key.indexOf("."));
			Element ele = object.element(k);
			return ele==null?null:getChildValue(ele, key.substring(key.indexOf(".")+1));
		}
	}
	
	/**
	 * Takes a plain child name, not a dotted path, and removes only the first matching direct
	 * child.
	 */
	public static void deleteChild(final Element object,String key){
		Element ele = object.element(key);
		if(ele==null){
			//do nothing
		}else{
			object.remove(ele);
		}
	}
	
	/**
	 * Always appends new elements, even where same-named ones exist, and skips empty segments: for
	 * "a..b" it adds a under top and b under a, then returns b. Returns null for an empty key, a
	 * null top, or a key ending in a dot.
	 */
	public static Element addNode(Element top,String key){
		if(StringUtils.isEmpty(key)||top == null)return null;
		
		Element ele = top;
		Element ret = null;
		for(int i=StringUtils.indexOf(key, ".");i>=0;i=StringUtils.indexOf(key, ".")){
			String k = StringUtils.substring(key,0, i);
			if(StringUtils.length(k)>0){ret = ele.addElement(k);ele = ret;}
			key = StringUtils.substring(key,i+1);
		}
		if(key.length()>0){
			ret = ele.addElement(key);
			return ret;
		}
		return null;
	}
	
	public static Element create(String templateString) throws DocumentException{
		return DocumentHelper.parseText(templateString).getRootElement();
	}
}
