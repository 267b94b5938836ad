// Stand-in for the Weibo SDK's user model, read from users/show JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class User {

    public String id;
    public String screen_name;
    public String gender;
    public String location;
    public String profile_image_url;

    /**
     * Only five fields are read; the SDK's model parses many more of the reply.
     */
    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.id = object.optString("id", null);
            user.screen_name = object.optString("screen_name");
            user.gender = object.optString("gender");
            user.location = object.optString("location");
            user.profile_image_url = object.optString("profile_image_url");
            return user.id == null ? null : user;
        } catch (Exception e) {
            return null;
        }
    }
}
