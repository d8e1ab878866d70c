/*
 * Stand-in for the UserVoice SDK's JSON readers (ArticleDeserializer, ForumDeserializer,
 * TokenDeserializer, ClientConfigDeserializer): each reads its bean's fields by their JSON names
 * with a plain Gson.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

abstract class BeanDeserializer<T> implements JsonDeserializer<T> {
    private static final Gson GSON = new Gson();
    private final Class<T> beanClass;

    BeanDeserializer(Class<T> beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return GSON.fromJson(json, beanClass);
    }
}
