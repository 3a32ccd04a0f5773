/*
 * Facade over TdExpr that keeps one OgnlContext per scope in Context, so callers pass only the
 * parsed expression and a root object. BEGIN builds that context over Var's variables with the
 * Element-aware converter and, when a ClassSupplierLoader is registered, a class resolver using
 * it; END removes it. The get and set methods read the context stored by BEGIN, so they belong
 * between BEGIN and END.
 */
package mirevel.expr;

import com.google.common.base.Preconditions;

import ognl.Ognl;
import ognl.OgnlContext;

import mirevel.ClassSupplierLoader;
import mirevel.context.Context;
import mirevel.engine.context.Var;

public final class Exp {
	private Exp(){}
	private static OgnlContext curOgnlContext(){
		return (OgnlContext)Context.getInstance(OgnlContext.class);
	}
	
	/**
	 * 表达式和var有耦合，必须在调用Exp前先调用Var.BEGIN()<br/>
	 * 必须先结束Exp作用域后才能结束Var作用域
	 */
	public static void BEGIN(){
		Preconditions.checkState(Var.getVariables()!=null,"没有Var Monad!");
		// A second BEGIN without END is rejected rather than replacing the current context.
		Preconditions.checkState(curOgnlContext()==null,"不允许重复进入Exp Monad!");
		OgnlContext ctx = new OgnlContext(Var.getVariables());
		Ognl.setTypeConverter(ctx, new ElementTypeConverter());
		ClassSupplierLoader l = (ClassSupplierLoader)Context.getInstance(ClassSupplierLoader.class);
		if(l!=null){
			Ognl.setClassResolver(ctx, new TdClassResolver(l));
		}
		Context.setInstance(OgnlContext.class, ctx);
	}

	public static void END(){
		Preconditions.checkState(curOgnlContext()!=null,"没有Exp Monad!");
		Context.removeInstance(OgnlContext.class);
	}
	
	public static Object parseExp(String expression) throws Exception{
		return TdExpr.parseExp(expression);
	}
	
	public static Object getExpValue(Object exp,Object root){
		return TdExpr.getExpValue(exp, curOgnlContext(), root);
	}

	public static Object getExpValue(Object exp,Object root,Class toType){
		return TdExpr.getExpValue(exp, curOgnlContext(), root,toType);
	}

	public static void setExpValue(Object exp,Object root, Object value){
		TdExpr.setExpValue(exp,curOgnlContext(),root, value);
	}
}
