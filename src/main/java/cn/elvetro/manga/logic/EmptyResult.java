/*
 * Serializable response type that adds nothing to the BaseResponse fields.
 */
package cn.elvetro.manga.logic;

import java.io.Serializable;

public class EmptyResult extends BaseResponse implements Serializable {
}
