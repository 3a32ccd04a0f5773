package mirevel;

/**
 * An object that falls back to a prototype of its own type for what it does not hold itself.
 */
public interface HasPrototype<T> {
	void setPrototype(T prototype);
	T getPrototype();
}
