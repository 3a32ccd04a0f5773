/*
 * Lets OGNL resolve class names in expressions through a ClassSupplierLoader instead of its
 * default lookup.
 */
package mirevel.expr;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.Map;

import ognl.ClassResolver;

import mirevel.ClassSupplierLoader;

public class TdClassResolver implements ClassResolver {
	private final ClassSupplierLoader loader;
	
	public TdClassResolver(final ClassSupplierLoader l){
		this.loader = l;
	}
	@SuppressWarnings("unchecked")
	public Class classForName(String className, Map context)
			throws ClassNotFoundException {
		Supplier<Class> s = loader.loadClassSupplier(className);
		// A name the loader cannot supply fails here with Guava's NullPointerException, not
		// ClassNotFoundException; the OGNL context map is ignored.
		Preconditions.checkNotNull(s,"装载表达式类失败!%s",className);
		return s.get();
	}
}
