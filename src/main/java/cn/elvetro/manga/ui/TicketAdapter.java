package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import java.util.List;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.TicketItem;

/**
 * Tickets of a ticket screen. In the user's gallery (ActivityUserTicket) each ticket is a QR code
 * of its ticket id, tagged "qrcode_" plus its position; in the used-ticket list
 * (ViewUsedTicketList) each row shows the show's picture, tagged with the ticket's id, and its
 * ticket id.
 */
class TicketAdapter extends BaseAdapter {
	final ActivityUserTicket activity;
	final ViewUsedTicketList ticketList;

	TicketAdapter(ActivityUserTicket activity) {
		this.activity = activity;
		this.ticketList = null;
	}

	TicketAdapter(ViewUsedTicketList ticketList) {
		this.activity = null;
		this.ticketList = ticketList;
	}

	private List getTickets() {
		return activity != null ? activity.tickets : ticketList.getTickets();
	}

	@Override
	public int getCount() {
		List tickets = getTickets();
		return tickets == null ? 0 : tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return getTickets().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketItem ticket = (TicketItem) getTickets().get(position);
		if (activity != null) {
			ViewQRCode qrCode = convertView != null ? (ViewQRCode) convertView : new ViewQRCode(activity);
			qrCode.setTag(String.format("qrcode_%d", position));
			qrCode.setTips(ticket.ticketId);
			try {
				qrCode.setQRCodeBitmap(BukaUtils.createQrCode(ticket.ticketId,
						qrCode.getQRCodeWidthAndHeight(), Color.BLACK));
			} catch (WriterException e) {
				qrCode.setQRCodeBitmap(null);
			}
			return qrCode;
		}

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_used_ticket, parent, false);
		}
		ImageView cover = (ImageView) view.findViewById(R.id.cover);
		cover.setTag(ticket.id);
		Bitmap bitmap = ticketList.bitmapCache.getBitmap(ticket.image.id);
		cover.setImageBitmap(bitmap);
		if (bitmap == null) {
			ticketList.bitmapCache.enqueue(ticket.image.id, ticket.image.url);
		}
		((TextView) view.findViewById(R.id.tv_ticket_code)).setText(ticket.ticketId);
		return view;
	}
}
