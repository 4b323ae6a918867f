package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK's message: title and text of the message JSON
 * ({"title": ..., "text": ...}).
 */
public class UMessage {
    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        title = json.getString("title");
        text = json.getString("text");
    }
}
