/*
 * Do-nothing callback returning Unit; SignupFacilityFragment uses INSTANCE as its default
 * onCompleted, so invoking it before setOnCompleted is harmless.
 */
package app.signup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EmptyCompletion extends Lambda<Unit> implements Function0<Unit> {
    public static final EmptyCompletion INSTANCE;
    
    static {
      INSTANCE = new EmptyCompletion();
    }
    
    public EmptyCompletion() {
      super(0);
    }
    
    @Override
    public Unit invoke() {
      return Unit.INSTANCE;
    }
  }
