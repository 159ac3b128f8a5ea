/*
 * Generic holder for a count, kept as a String, and a list of T.
 */
package cn.aldevia.sdk.v5.model;

import java.util.List;

public class HttpResponseList<T> {

    public String count;
    public List<T> list;
}
