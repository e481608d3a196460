/*
 * Stand-in for afinal's AjaxParams (net.tsz.afinal.http), which no registry serves: form fields
 * that FinalHttp of this folder posts as application/x-www-form-urlencoded.
 */
package net.tsz.afinal.http;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    /**
     * A repeated key is kept and posted twice here, whereas afinal's map-backed AjaxParams keeps
     * only the last value.
     */
    public void put(String key, String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    public HttpEntity getEntity() {
        return new UrlEncodedFormEntity(params, StandardCharsets.UTF_8);
    }
}
