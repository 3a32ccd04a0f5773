/*
 * Registry and invoker for expression functions, built from the public static methods of given
 * classes. Fixed-arity methods are kept by upper-cased name in one map per parameter count,
 * varargs methods in a single map by name. callMethod finds a function by name and argument count,
 * falling back to the prototype registry when nothing matches. It then converts each argument
 * through ToConvertor and invokes the method reflectively.
 */
package mirevel.expr.functions;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import mirevel.HasPrototype;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;
import mirevel.log.Loggers;

public class TdExprSource implements HasPrototype<TdExprSource>{

	@SuppressWarnings("unchecked")
	private final Map<String,Method>[] arityMethods = new Map[10];
	/**
	 * Keyed by name only, so a later varargs method with the same upper-cased name replaces the
	 * earlier one without any error.
	 */
	private final Map<String,Method> varArgMethods = Maps.newHashMap();
	private TdExprSource prototype;

	public TdExprSource(){
	}	
	
	public void init(Class... classes) throws ErrorsException{
		Errors errors = new Errors();
		// Any registration error fails the whole call with a single exception.
		setExprClasses(Lists.newArrayList(classes), Loggers.consoleLogger("test", "INFO"), errors);
		if(errors.hasErrors()){
			throw errors.toException();
		}
	}
	
	public void setExprClasses(List<Class> classes, ILog logger, Errors errs){
		for(Class cls:classes){
			logger.info(new StringBuilder("开始装载表达式函数类").append(cls.getName()).toString());
			Errors errors = errs.withSource(cls);
			// getMethods yields public methods only, inherited ones included; instance methods are
			// skipped by the check below.
			for(Method method:cls.getMethods()){
				if(Modifier.isStatic(method.getModifiers())){
					register(method, errors, logger);
				}
			}
		}
	}
	
	private void register(Method method,Errors errors, ILog logger){
		// Upper-casing makes lookup case-insensitive, so toUpper and TOUPPER collide when their
		// arity matches; the same name with a different arity is allowed.
		String methodName = method.getName().toUpperCase();
		if(method.isVarArgs()){
			varArgMethods.put(methodName, method);
			logger.info(new StringBuilder("load expr function : ").append(methodName).toString());
		}else{
			int arity = method.getParameterTypes().length;
			if(arity>9){
				errors.addMessage("函数%s超出最大参数数量限制9!", method.getName());
				return;
			}
			if(arityMethods[arity]==null){
				arityMethods[arity] = Maps.newHashMap();
			}
			
			if(arityMethods[arity].containsKey(methodName)){
				errors.addMessage("函数%s重复定义!%s, %s！",method.getName(),
						arityMethods[arity].get(methodName),
						method);
				return;
			}
			arityMethods[arity].put(methodName, method);
			logger.info(new StringBuilder("load expr function : ").append(methodName).toString());
		}
	}
	
	/**
	 * An exact arity wins over varargs: with both F(a,b) and F(a...) registered, a two-argument
	 * call picks F(a,b) and a three-argument call the varargs one. Counts of 10 or more go
	 * straight to the varargs map.
	 */
	public Method getMethod(String methodName,int arity){
		Method ret = null;
		if(arity<10 && arityMethods[arity]!=null && arityMethods[arity].containsKey(methodName)){
			ret = arityMethods[arity].get(methodName);
		}else{
			ret = varArgMethods.get(methodName);
		}
		if(ret==null && prototype!=null){
			return prototype.getMethod(methodName, arity);
		}else{
			return ret;
		}
	}
	
	public Object callMethod(final String methodName,Object[] args){
		Method m = getMethod(methodName.toUpperCase(), args.length);
		if(m==null){
			throw new TdExprException(new StringBuilder("未定义表达式函数:").append(methodName).toString());
		}
		try {
			// With no arguments, a non-varargs method is invoked with none; varargs gets an empty array below.
			if(args.length==0&&!m.isVarArgs()){
				return m.invoke(null);
			}else{
				Class[] cls = m.getParameterTypes();
				if(m.isVarArgs()){
					Object[] newArgs = new Object[cls.length];
					for(int i=0;i<cls.length-1;i++){
						newArgs[i]=ToConvertor.convert(args[i], cls[i]);
					}
					// Remaining arguments are packed into the trailing varargs array
					Class varClass = cls[cls.length-1].getComponentType();
					// Example for f(String s, int... n) called with ("x", "1", "2"): cls has 2
					// entries, newArgs[0] is "x", and the int array gets 3-2+1 = 2 slots holding 1
					// and 2.
					Object varArg = Array.newInstance(varClass,args.length-cls.length+1);
					for(int i = cls.length-1;i<args.length;i++){
						Array.set(varArg, i-cls.length+1, ToConvertor.convert(args[i], varClass));
					}
					newArgs[cls.length-1]=varArg;
					return m.invoke(null,newArgs);
				}else{
					for(int i=0;i<args.length;i++){
						// Converted values overwrite the caller's args array in place.
						args[i] = ToConvertor.convert(args[i], cls[i]);
					}
					return m.invoke(null,args);
				}
			}
		} catch (Exception e) {
			// Conversion errors, reflective access errors and exceptions thrown by the function
			// itself, wrapped in InvocationTargetException, all end up inside one TdExprException.
			throw new TdExprException(new StringBuilder(methodName).append(args.toString()).toString(),e);
		}
	}

	@Override
	public void setPrototype(TdExprSource prototype) {
		this.prototype = prototype;
	}

	@Override
	public TdExprSource getPrototype() {
		return prototype;
	}
}
