/*
 * Provides static helpers for null-safe equality and null checks. The null checks throw exceptions
 * whose stack traces are cut so they begin at the code that called into this class. requireNotNull
 * and checkParameterNotNull both build their exception and pass it through withTrimmedStack, which
 * calls trimStackTrace with this class's name. checkParameterNotNull also reads the current
 * thread's stack to name the method that received the null.
 */
package app.checks;

import java.util.Arrays;
import java.util.List;

public class Checks {

  private Checks() {
  }

  public static boolean equal(Object object1, Object object2) {
    // Two nulls count as equal. Otherwise object1.equals decides, so a non-null object1 compared
    // with a null object2 depends on that equals method.
    return object1 == null ? object2 == null : object1.equals(object2);
  }
  
  public static void requireNotNull(Object object, String name) {
    if(object == null) {
      throw withTrimmedStack(new IllegalStateException(name + " must not be null"));
    }
  }

  public static void checkParameterNotNull(Object value, String methodParamName) {
    if(value == null) {
      throwNullParameter(methodParamName);
    }
  }
  
  private static <T extends Throwable> T withTrimmedStack(T throwable) {
    trimStackTrace(throwable, Checks.class.getName());
    return throwable;
  }

  /**
   * Keeps only the frames after the last frame whose class is stopClassName. Example: frames
   * [Checks, Checks, Caller, Main] give start 1, so [Caller, Main] remain. If no frame matches,
   * start stays -1 and the whole trace is kept.
   */
  static <T extends Throwable> T trimStackTrace(T throwable, String stopClassName) {
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    int length = stackTrace.length;
    int start = -1;
    for(int i = 0; i < length; ++i) {
      if(stopClassName.equals(stackTrace[i].getClassName())) {
        start = i;
      }
    }
    List<StackTraceElement> trimmed = Arrays.asList(stackTrace).subList(start + 1, length);
    StackTraceElement[] result = new StackTraceElement[trimmed.size()];
    throwable.setStackTrace(trimmed.toArray(result));
    return throwable;
  }

  private static void throwNullParameter(String paramName) {
    // Index 3 is a fixed depth in the current stack. Adding or removing a call layer between the
    // caller and this method changes which frame's class and method end up in the message.
    StackTraceElement previous = Thread.currentThread().getStackTrace()[3];
    String className = previous.getClassName();
    String methodName = previous.getMethodName();
    throw withTrimmedStack(new IllegalArgumentException("Parameter specified as non-null is null: "
      + "method " + className + "." + methodName + ", parameter " + paramName));
  }

}
