/*
 * Pairs an error code with its message.
 */
package cn.elvetro.manga.logic;

public class ErrorInfo {
    public int code;
    public String message;
}
