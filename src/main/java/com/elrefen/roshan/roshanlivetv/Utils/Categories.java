/*
 * Plain bean for one category with five string properties, all null until set. CategoryParser
 * fills each property from the JSON key of the same name.
 */
package com.elrefen.roshan.roshanlivetv.Utils;

/**
 * One category as get_categories sends it and the Categories table stores it.
 */
public class Categories {
    /**
     * id and category_id are separate values filled from separate keys; neither is derived from
     * the other, and nothing here checks that they are consistent.
     */
    String id;
    String name;
    String parent_id;
    String type;
    String category_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
