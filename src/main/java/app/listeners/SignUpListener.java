package app.listeners;

/** Told when the account is created; app.core.listeners.SignUpCallback carries the sign-up screen. */
public interface SignUpListener {
}
