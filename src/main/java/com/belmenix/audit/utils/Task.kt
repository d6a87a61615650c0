/*
 * Unit of work run by calling task(); as a fun interface, a lambda can implement it.
 */
package com.belmenix.audit.utils

fun interface Task {

  operator fun invoke()

}
