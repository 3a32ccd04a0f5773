/*
 * Parses and evaluates OGNL expressions against dom4j trees. The static block runs once, when the
 * class loads, and registers global OGNL handlers for Element. On an Element, a property reads or
 * writes the upper-cased child element, and a missing property is created on the fly. An
 * upper-case method call goes to the TdExprSource held in Context. parseExp wraps the parsed node
 * together with its source text. The get and set methods evaluate that wrapper in a context built
 * by createContext or by Exp.
 */
package mirevel.expr;

import com.google.common.base.Throwables;

import java.util.Map;

import ognl.MethodAccessor;
import ognl.MethodFailedException;
import ognl.NullHandler;
import ognl.ObjectMethodAccessor;
import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;
import ognl.OgnlRuntime;
import ognl.PropertyAccessor;

import org.dom4j.Element;

import mirevel.ClassSupplierLoader;
import mirevel.context.Context;
import mirevel.expr.functions.TdExprSource;
import mirevel.expr.functions.ToConvertor;

public class TdExpr {
	static{
		OgnlRuntime.setPropertyAccessor(Element.class, new PropertyAccessor(){
			public String getSourceAccessor(OgnlContext context, Object target,
					Object index) {
				return null;
			}
			public String getSourceSetter(OgnlContext context, Object target,
					Object index) {
				return null;
			}
			public Object getProperty(Map context, Object target, Object name)
					throws OgnlException {
				// Property names are upper-cased, so "name" reads the NAME child; the result is
				// the Element itself, or null when absent, which hands control to the null handler
				// below.
				return ((Element)target).element(((String)name).toUpperCase());
			}
			public void setProperty(Map context, Object target, Object name,
					Object value) throws OgnlException {
				Element e = (Element)target;
				// The value is stored as text, so numbers and elements alike become strings before
				// ElementUtil writes them.
				String text = ToConvertor.convert(value, String.class);
				ElementUtil.setChildValue(e,((String)name).toUpperCase(),text);
			}});
		OgnlRuntime.setMethodAccessor(Element.class, new MethodAccessor(){
			private ObjectMethodAccessor objectAccessor = new ObjectMethodAccessor();
			public Object callMethod(Map context, Object target,
					String methodName, Object[] args)
					throws MethodFailedException {
				// Upper-case names are expression functions, the rest are regular methods
				if(Character.isUpperCase(methodName.charAt(0))){
					return ((TdExprSource)Context.getInstance(TdExprSource.class)).callMethod(methodName, args);
				}else{
					return objectAccessor.callMethod(context, target, methodName, args);
				}
			}
			public Object callStaticMethod(Map context, Class targetClass,
					String methodName, Object[] args)
					throws MethodFailedException {
				// Static calls aimed at Element targets are not dispatched and yield null.
				return null;
			}});
		OgnlRuntime.setNullHandler(Element.class, new NullHandler(){
			public Object nullMethodResult(Map context, Object target,
					String methodName, Object[] args) {
				return null;
			}
			public Object nullPropertyValue(Map context, Object target,
					Object property) {
				// Creating the missing child lets a chain such as order.item.price read or assign
				// through elements that do not exist yet.
				return ((Element)target).addElement(((String)property).toUpperCase());
			}});
	}
	
	private static final class ParsedExpression{
		private final String text;
		private final Object node;
		public ParsedExpression(String text) throws OgnlException {
			this.text = text;
			this.node = Ognl.parseExpression(text);
		}
		public Object getNode() {
			return node;
		}
		public String toString(){
			return text;
		}
	}
	
	public static Object parseExp(String expression) throws Exception{
		return new ParsedExpression(expression);
	}
	
	public static Map createContext(Map context){
		OgnlContext ctx = new OgnlContext(context);
		Ognl.setTypeConverter(ctx, new ElementTypeConverter());
		return ctx;
	}
	
	/**
	 * Same as the one-argument form, plus a resolver that loads expression classes through the
	 * given loader.
	 */
	public static Map createContext(Map context,ClassSupplierLoader l){
		OgnlContext ctx = new OgnlContext(context);
		Ognl.setTypeConverter(ctx, new ElementTypeConverter());
		Ognl.setClassResolver(ctx, new TdClassResolver(l));
		return ctx;
	}
	
	public static Object getExpValue(Object exp,Map context,Object root){
		try {
			// exp must come from parseExp or the cast fails; the checked OgnlException is rethrown
			// unchecked through Throwables.propagate.
			return Ognl.getValue(((ParsedExpression)exp).getNode(), context, root);
		} catch (OgnlException e) {
			throw Throwables.propagate(e);
		}
	}

	public static Object getExpValue(Object exp,Map context,Object root,Class toType){
		try {
			return Ognl.getValue(((ParsedExpression)exp).getNode(), context, root,toType);
		} catch (OgnlException e) {
			throw Throwables.propagate(e);
		}
	}
	
	public static void setExpValue(Object exp,Map context,Object root, Object value){
		try {
			Ognl.setValue(((ParsedExpression)exp).getNode(), context, root, value);
		} catch (OgnlException e) {
			throw Throwables.propagate(e);
		}
	}
}
