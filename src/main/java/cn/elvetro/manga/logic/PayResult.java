package cn.elvetro.manga.logic;

/**
 * The result of a payment: ret code and message.
 */
public class PayResult extends BaseResponse {
}
