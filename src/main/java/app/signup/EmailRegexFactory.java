/*
 * Builds the email-validation Regex as a zero-argument Kotlin function, so SignupPersonalFragment
 * can create it lazily.
 */
package app.signup;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;

public final class EmailRegexFactory extends Lambda<Regex> implements Function0<Regex> {
    public static final EmailRegexFactory INSTANCE;
    
    static {
      INSTANCE = new EmailRegexFactory();
    }
    
    public EmailRegexFactory() {
      super(0);
    }
    
    @Override
    public Regex invoke() {
      // \A and \z anchor the whole input: a local part, then one or more dot-ended domain labels,
      // then a final label of two or more letters.
      return new Regex("\\A([A-Za-z0-9_\\.%\\+\\-]+)@([A-Za-z0-9_\\-]+\\.)+([A-Za-z]{2,})\\z");
    }
  }
