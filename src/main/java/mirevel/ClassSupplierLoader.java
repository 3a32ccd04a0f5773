/*
 * Looks up classes by name through the given class loader and wraps each one found in a supplier.
 */
package mirevel;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public class ClassSupplierLoader {
	private final ClassLoader classLoader;

	public ClassSupplierLoader(ClassLoader classLoader){
		this.classLoader = classLoader;
	}

	/**
	 * Null where the class is not there.
	 */
	public Supplier<Class> loadClassSupplier(String className){
		try {
			// The class is loaded once, here, and the supplier hands back that same Class object
			// on every call.
			return Suppliers.<Class>ofInstance(classLoader.loadClass(className));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
