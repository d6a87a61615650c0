/*
 * Four bit flags, each a distinct power of two occupying its own bit.
 */
package com.belmenix.audit.models.remote;

public final class AuthKt {
  private static final int DELETE_FLAG = 4;
  private static final int READ_FLAG = 1;
  private static final int UPDATE_FLAG = 2;
  private static final int CREATE_FLAG = 8;
}
