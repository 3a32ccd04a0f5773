package mirevel.engine.context;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import mirevel.context.Context;

/**
 * The variable scope of the current thread; Exp scopes evaluate over its variables.
 */
public final class Var {
	private Var(){}

	public static void BEGIN(){
		Preconditions.checkState(getVariables()==null,"不允许重复进入Var Monad!");
		Context.setInstance(Var.class, Maps.<String,Object>newHashMap());
	}

	/**
	 * Null outside a BEGIN/END pair.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String,Object> getVariables(){
		return (Map<String,Object>)Context.getInstance(Var.class);
	}

	public static void END(){
		Preconditions.checkState(getVariables()!=null,"没有Var Monad!");
		Context.removeInstance(Var.class);
	}
}
