/*
 * Declares no fields or methods, so its instances carry no data at all.
 */
package com.belmenix.audit.models.remote.errors;

public class RemoteAssetsError {

}
