/*
 * Result of an HTTP reply: a message, a success flag, and a status code that defaults to 200.
 */
package cn.elvetro.manga.logic;

public class HttpResponse {
    public String msg = "";
    public boolean success = false;
    public int status = 200;
}
