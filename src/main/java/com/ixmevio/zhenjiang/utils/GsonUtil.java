package com.ixmevio.zhenjiang.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson helpers for the list and detail replies. A list reply carries its rows in a top-level
 * "list" array: {statusCode: 0, list: [...]}.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Parses a list reply whose rows are of the given class. getList() is null when the reply has
     * no "list".
     */
    public static <T> ResponseBean<T> GsonToResponseBean(Class<T> cls, String json) {
        ResponseBean<T> bean = GSON.fromJson(json,
                TypeToken.getParameterized(ResponseBean.class, cls).getType());
        return bean == null ? new ResponseBean<T>() : bean;
    }

    /**
     * Parses a whole reply body into one object. Note the argument order: the JSON comes first.
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * The shape of a list reply.
     */
    public static class ResponseBean<T> {

        private List<T> list;

        public List<T> getList() {
            return list;
        }
    }
}
