/*
 * Declares a public interface with no methods, so any class can implement it.
 */
package com.belmenix.audit.retrofit.clients.auditItems;

public interface MyPasswordTransformationMethodScene {

}
