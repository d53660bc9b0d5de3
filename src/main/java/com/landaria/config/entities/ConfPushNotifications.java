package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfPushNotifications extends ConfBase {
    /** The interests a user can subscribe to, each sent to the push service as a tag. */
    @SerializedName("Tags") public ArrayList<ConfTagItem> tags;

    @Override
    public void validateFields() {
        tags = AppConfig.checkAndConfigure(tags);
    }
}
