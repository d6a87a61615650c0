/*
 * Gson adapter that stores an Auth as a bare JSON integer: serialize emits src.toInt(), and
 * deserialize rebuilds the Auth with new Auth(json.getAsInt()).
 */
package com.belmenix.audit.models.remote;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class AuthJsonAdapter implements JsonSerializer<Auth>, JsonDeserializer<Auth> {

    @Override
    public Auth deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A non-numeric element makes getAsInt throw, so the JSON value must be a number.
        return new Auth(json.getAsInt());
    }

    @Override
    public JsonPrimitive serialize(Auth src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toInt());
    }
}
