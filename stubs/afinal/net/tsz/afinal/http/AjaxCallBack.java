/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http), which no registry serves: the three
 * callbacks that FinalHttp of this folder calls on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status, or 0 when no answer came
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
