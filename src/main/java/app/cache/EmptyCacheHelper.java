package app.cache;

/**
 * Helper with only a default constructor.
 */
class EmptyCacheHelper {
	public EmptyCacheHelper() {
		super();
	}
}
