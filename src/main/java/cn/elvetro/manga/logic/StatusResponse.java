/*
 * Response with an optional message, where success starts as true and message as null.
 */
package cn.elvetro.manga.logic;

public class StatusResponse extends BaseResponse {

    public String message = null;

    public boolean success = true;
}
