/*
 * Plain field holders that Gson turns into a list query body and reads a page of results into.
 * Each Query subclass has one field, and that field's $-prefixed name is the operator key: name
 * mapped to an Equal whose $eq is "a" gives {"name": {"$eq": "a"}}.
 */
package cn.aldevia.restful.api;

import java.util.List;
import java.util.Map;

/**
 * The body of every list query and the page it answers. A query maps field names to operators
 * (written by CommonQueryJsonAdapter as {"$eq": ...}, {"$in": [...]} and so on) and an order maps
 * field names to asc or desc.
 */
public class CommonQuery {

    public static class Request {
        /**
         * Boxed rather than int, so a caller can leave offset and limit unset (null) instead of
         * sending 0.
         */
        public Integer offset;
        public Integer limit;
        public Map<String, Query> query;
        public Map<String, Order> order;
    }

    public static class Response<T> {
        public int count;
        public List<T> list;
    }

    public static abstract class Query {
    }

    public static class In extends Query {
        public List<?> $in;
    }

    public static class Greater extends Query {
        public Object $gt;
    }

    public static class GreaterAndEqual extends Query {
        public Object $gte;
    }

    public static class Less extends Query {
        public Object $lt;
    }

    public static class LessAndEqual extends Query {
        public Object $lte;
    }

    public static class Regex extends Query {
        public Object $regex;
    }

    public static class Equal extends Query {
        public Object $eq;
    }

    public enum Order {
        ASC("asc"), DESC("desc");
        private String value;

        Order(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }
}
