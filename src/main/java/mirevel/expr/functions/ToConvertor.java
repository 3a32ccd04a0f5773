/*
 * Converts expression values to a requested function parameter type. The target class is unwrapped
 * to its primitive, a value already of that type passes through, and an Element is reduced to its
 * text. Everything else goes to one of four converters: String, int, long or double. A value
 * matching none of these, with no converter for its target, throws TdExprException.
 */
package mirevel.expr.functions;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Primitives;

import org.apache.commons.lang.CharUtils;
import org.dom4j.Element;

public class ToConvertor {
	
	/**
	 * Each numeric converter accepts a Number by narrowing or widening, a String after trimming,
	 * or a single ASCII digit character; anything else, or text that does not parse, throws
	 * TdExprException.
	 */
	private static final ImmutableMap<Class,Function> CONVERTORS =
			new ImmutableMap.Builder().put(String.class, new Function<Object,String>(){
				public String apply(Object value) {
					return String.valueOf(value);
				}
			}).put(Integer.TYPE, new Function<Object,Integer>(){
				public Integer apply(Object value) {
					if(value instanceof Number){
						// Truncates toward zero, so 3.9 becomes 3; a long outside int range keeps
						// only its low 32 bits.
						return ((Number)value).intValue();
					}else if(value instanceof String){
						try {
							return Integer.parseInt(String.valueOf(value).trim());
						} catch (NumberFormatException e) {
							throw new TdExprException(new StringBuilder("转换成int失败")
								.append(value).toString());
						}
					}else if(value instanceof Character && CharUtils.isAsciiNumeric((Character)value)){
						return Integer.parseInt(String.valueOf(value).trim());
					}else{
						throw new TdExprException(String.format("类型转换失败! [%s][%s] -> int",
								value,value.getClass().getName()));
					}
				}
			}).put(Long.TYPE,new Function<Object,Long>(){
				public Long apply(Object value) {
					if(value instanceof Number){
						return ((Number)value).longValue();
					}else if(value instanceof String){
						try {
							return Long.parseLong(String.valueOf(value).trim());
						} catch (NumberFormatException e) {
							throw new TdExprException(new StringBuilder("转换成long失败")
								.append(value).toString());
						}
					}else if(value instanceof Character && CharUtils.isAsciiNumeric((Character)value)){
						return Long.parseLong(String.valueOf(value).trim());
					}else{
						throw new TdExprException(String.format("类型转换失败! [%s][%s] -> long",
								value,value.getClass().getName()));
					}
				}
			}).put(Double.TYPE, new Function<Object,Double>(){
				public Double apply(Object value) {
					if(value instanceof Number){
						return ((Number)value).doubleValue();
					}else if(value instanceof String){
						try {
							return Double.parseDouble(String.valueOf(value).trim());
						} catch (NumberFormatException e) {
							throw new TdExprException(new StringBuilder("转换成double失败")
								.append(value).toString());
						}
					}else if(value instanceof Character && CharUtils.isAsciiNumeric((Character)value)){
						return Double.parseDouble(String.valueOf(value).trim());
					}else{
						throw new TdExprException(String.format("类型转换失败! [%s][%s] -> double",
								value,value.getClass().getName()));
					}
				}
			}).build();
	
	@SuppressWarnings("unchecked")
	public static <T> T convert(final Object arg,final Class<T> cls){
		// Null passes through for every target, including primitive ones.
		if(arg==null)return null;
		Class real = Primitives.unwrap(cls);
		// Primitive classes never match isInstance, so an Integer headed for an int parameter
		// still runs through the int converter, which returns it via intValue.
		if(real.isInstance(arg))return (T)arg;
		
		// The element's text is what gets converted, so an element holding " 12 " becomes 12 for
		// an int target.
		Object v = (arg instanceof Element)?((Element)arg).getText():arg;
		
		Function f = CONVERTORS.get(real);
		if(f==null){
			throw new TdExprException(String.format("没有配置类型转换! %s -> %s",
					v.getClass().getName(),real));
		}
		return (T)f.apply(v);
	}
}
