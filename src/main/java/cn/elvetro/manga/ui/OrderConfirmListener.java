package cn.elvetro.manga.ui;

/**
 * Gets the order the user confirmed in the order dialog: count, payment, delivery, spec and
 * the receiver's name, phone and address.
 */
interface OrderConfirmListener {
	void onOrderConfirmed(OrderDialog dialog, int count, int payId, int receiveId, int specId,
			String name, String phone, String address);
}
