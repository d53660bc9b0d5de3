package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An interest of the config, sent to the push service as a tag, and the stored choice of the user
 * at once. Gson fills the config fields; mapToRealm copies them to the stored fields and realmToMap
 * back.
 */
public class ConfTagItem extends RealmObject {
    @SerializedName("Tag_Id") public String tagId;
    @SerializedName("Tag_Label") public String tagLabel;
    @SerializedName("Selected") public Boolean tagSelected;
    @SerializedName("Requires_Login") public Boolean tagRequiresLogin;

    @PrimaryKey
    private transient String id;
    private transient String label;
    private transient boolean isSelected;
    private transient boolean requiresLogin;

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
        tagSelected = selected;
    }

    public String getLabel() {
        return UString.stringExists(tagLabel) ? tagLabel : tagId;
    }

    public void mapToRealm() {
        id = tagId;
        label = tagLabel;
        isSelected = AppConfig.checkAndConfigure(tagSelected);
        requiresLogin = AppConfig.checkAndConfigure(tagRequiresLogin);
    }

    public void realmToMap() {
        tagId = id;
        tagLabel = label;
        tagSelected = isSelected;
        tagRequiresLogin = requiresLogin;
    }
}
