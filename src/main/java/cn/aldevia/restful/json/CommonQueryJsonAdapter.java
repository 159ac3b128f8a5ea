/*
 * Gson serializers that turn query conditions and sort orders into the server's JSON filter
 * format. QueryAdapter writes one condition as an object keyed by its operator, such as $in, $gt
 * or $eq. It wraps Date values as {"@date": text}, where the text is the Date's toString output,
 * and hands every other value to Gson's context. OrderAdapter reduces a sort order to a single
 * JSON primitive.
 */
package cn.aldevia.restful.json;

import cn.aldevia.restful.api.CommonQuery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class CommonQueryJsonAdapter {

    /**
     * Checks the condition types in a fixed order and takes the first branch that matches, so each
     * condition produces at most one operator key.
     */
    public static class QueryAdapter implements JsonSerializer<CommonQuery.Query> {

        @Override
        public JsonElement serialize(CommonQuery.Query src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();

            // A null condition serializes as {} instead of JSON null.
            if (src == null) {
                return result;
            }

            // A missing or empty $in list adds no key, so the result is {}.
            if (src instanceof CommonQuery.In) {
                CommonQuery.In inQuery = (CommonQuery.In) src;
                if (inQuery.$in != null && inQuery.$in.size() != 0) {
                    // Only the first element decides the format. If it is a Date, every element is
                    // written through String.valueOf as an @date object, whatever its type.
                    if (inQuery.$in.get(0) instanceof Date) {
                        JsonArray inArray = new JsonArray();
                        for (Object date : inQuery.$in) {
                            JsonObject jsonDate = new JsonObject();
                            jsonDate.addProperty("@date", String.valueOf(date));
                            inArray.add(jsonDate);
                        }
                        result.add("$in", inArray);
                    } else {
                        // Non-date lists go through the context, so the element types use whatever
                        // Gson adapters are registered.
                        result.add("$in", context.serialize(inQuery.$in));
                    }
                }
            } else if (src instanceof CommonQuery.Greater) {
                CommonQuery.Greater query = (CommonQuery.Greater) src;
                // The comparison branches below all follow the same rule: a null operand leaves
                // the key out, a Date becomes {"@date": text}, and anything else is delegated to
                // the context.
                if (query.$gt != null) {
                    if (query.$gt instanceof Date) {
                        JsonObject jsonDate = new JsonObject();
                        jsonDate.addProperty("@date", String.valueOf(query.$gt));
                        result.add("$gt", jsonDate);
                    } else {
                        result.add("$gt", context.serialize(query.$gt));
                    }
                }
            } else if (src instanceof CommonQuery.GreaterAndEqual) {
                CommonQuery.GreaterAndEqual query = (CommonQuery.GreaterAndEqual) src;
                if (query.$gte != null) {
                    if (query.$gte instanceof Date) {
                        JsonObject jsonDate = new JsonObject();
                        jsonDate.addProperty("@date", String.valueOf(query.$gte));
                        result.add("$gte", jsonDate);
                    } else {
                        result.add("$gte", context.serialize(query.$gte));
                    }
                }
            } else if (src instanceof CommonQuery.Less) {
                CommonQuery.Less query = (CommonQuery.Less) src;
                if (query.$lt != null) {
                    if (query.$lt instanceof Date) {
                        JsonObject jsonDate = new JsonObject();
                        jsonDate.addProperty("@date", String.valueOf(query.$lt));
                        result.add("$lt", jsonDate);
                    } else {
                        result.add("$lt", context.serialize(query.$lt));
                    }
                }
            } else if (src instanceof CommonQuery.LessAndEqual) {
                CommonQuery.LessAndEqual query = (CommonQuery.LessAndEqual) src;
                if (query.$lte != null) {
                    if (query.$lte instanceof Date) {
                        JsonObject jsonDate = new JsonObject();
                        jsonDate.addProperty("@date", String.valueOf(query.$lte));
                        result.add("$lte", jsonDate);
                    } else {
                        result.add("$lte", context.serialize(query.$lte));
                    }
                }
            } else if (src instanceof CommonQuery.Regex) {
                CommonQuery.Regex query = (CommonQuery.Regex) src;
                // Regex takes the same path as the comparisons, including the Date wrapping.
                if (query.$regex != null) {
                    if (query.$regex instanceof Date) {
                        JsonObject jsonDate = new JsonObject();
                        jsonDate.addProperty("@date", String.valueOf(query.$regex));
                        result.add("$regex", jsonDate);
                    } else {
                        result.add("$regex", context.serialize(query.$regex));
                    }
                }
            } else if (src instanceof CommonQuery.Equal) {
                CommonQuery.Equal query = (CommonQuery.Equal) src;
                if (query.$eq != null) {
                    if (query.$eq instanceof Date) {
                        JsonObject jsonDate = new JsonObject();
                        jsonDate.addProperty("@date", String.valueOf(query.$eq));
                        result.add("$eq", jsonDate);
                    } else {
                        result.add("$eq", context.serialize(query.$eq));
                    }
                }
            }

            // A condition of any other type also ends up here as an empty object.
            return result;
        }

    }

    public static class OrderAdapter implements JsonSerializer<CommonQuery.Order> {

        @Override
        public JsonElement serialize(CommonQuery.Order src, Type typeOfSrc, JsonSerializationContext context) {
            // The order is written as the bare value from getValue instead of as an object.
            return new JsonPrimitive(src.getValue());
        }

    }

}
