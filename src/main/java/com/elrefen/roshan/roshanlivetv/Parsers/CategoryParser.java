/*
 * Turns a JSON array of category objects into Categories, one per element and in array order,
 * copying five string keys; an empty array gives an empty list.
 */
package com.elrefen.roshan.roshanlivetv.Parsers;

import com.elrefen.roshan.roshanlivetv.Utils.Categories;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {

    public ArrayList<Categories> parse(JSONArray array) throws JSONException {
        ArrayList<Categories> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws for an element that is not an object, so one bad element fails
            // the whole parse. optString turns a missing key into "" rather than null.
            JSONObject object = array.getJSONObject(i);
            Categories category = new Categories();
            category.setId(object.optString("id"));
            category.setName(object.optString("name"));
            category.setParent_id(object.optString("parent_id"));
            category.setType(object.optString("type"));
            category.setCategory_id(object.optString("category_id"));
            categories.add(category);
        }
        return categories;
    }
}
