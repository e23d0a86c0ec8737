/*
 * Stateless singleton that casts its argument to Throwable and returns
 * SqliteStore.failToAcquireLock on it; create always returns the same instance.
 */
package app.db.functions;

final class ThrowableHandlerFunction implements SqliteStore.Function {
  private static final ThrowableHandlerFunction INSTANCE = new ThrowableHandlerFunction();

  private ThrowableHandlerFunction() {
  }

  public static SqliteStore.Function create() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object throwable) {
    return SqliteStore.failToAcquireLock((Throwable) throwable);
  }
}
