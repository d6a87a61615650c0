/*
 * Carries no data; only the type itself signals an authentication failure.
 */
package com.belmenix.audit.events;

public class AuthFailureEvent {

}
