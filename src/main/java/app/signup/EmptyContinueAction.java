/*
 * Do-nothing callback returning Unit; SignupPersonalFragment uses INSTANCE as its default
 * onContinue until a host calls setOnContinue.
 */
package app.signup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EmptyContinueAction extends Lambda<Unit> implements Function0<Unit> {
    public static final EmptyContinueAction INSTANCE;
    
    static {
      INSTANCE = new EmptyContinueAction();
    }
    
    public EmptyContinueAction() {
      super(0);
    }
    
    @Override
    public Unit invoke() {
      return Unit.INSTANCE;
    }
  }
