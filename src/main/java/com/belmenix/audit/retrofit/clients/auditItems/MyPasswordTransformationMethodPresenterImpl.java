/*
 * Declares a public class with no members and only the default constructor.
 */
package com.belmenix.audit.retrofit.clients.auditItems;

public class MyPasswordTransformationMethodPresenterImpl {

}
