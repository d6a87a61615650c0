package net;

/**
 * Answer of DELETE /users/{userId} (DeleteUserClient): the server sends an empty object.
 */
public class DeleteResult {
}
