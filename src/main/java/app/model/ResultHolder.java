/*
 * Empty subclass that binds the PresenterBase type parameter to Object and adds no members.
 */
package app.model;

import app.util.PresenterBase;

public class ResultHolder extends PresenterBase<Object> {
}
