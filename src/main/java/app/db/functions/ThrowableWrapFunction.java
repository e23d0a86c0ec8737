/*
 * Stateless singleton that casts its argument to Throwable and returns SqliteStore.failToOpenDb on
 * it; create always returns the same instance.
 */
package app.db.functions;

final class ThrowableWrapFunction implements SqliteStore.Function {
  private static final ThrowableWrapFunction INSTANCE = new ThrowableWrapFunction();

  private ThrowableWrapFunction() {
  }

  public static SqliteStore.Function create() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object throwable) {
    return SqliteStore.failToOpenDb((Throwable) throwable);
  }
}
