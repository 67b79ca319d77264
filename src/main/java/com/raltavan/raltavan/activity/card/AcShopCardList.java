/*
 * Lists the shop's treatment-card records for a chosen day, either cards issued or cards returned,
 * as set by the cardType extra. The date-list base calls getData with the day. A row tap opens the
 * card's detail, and the row's action button asks for confirmation before voiding the record on
 * the server.
 */
package com.raltavan.raltavan.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.adapter.ShopCardAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 门店某日的办疗程卡记录 (cardType 1) 或退疗程卡记录 (cardType 3)
 */
public class AcShopCardList extends BaseAcSelDateCmnList<Card> implements ShopCardAdapter.OnMyListItemClickListener {

	/**
	 * Any other cardType, including the default 1 when the extra is missing, shows the issued-card
	 * records.
	 */
	public static final int CARD_TYPE_RETURNED = 3;

	private int cardType;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_shop_card_list);
		cardType = getIntent().getIntExtra("cardType", 1);
		setTitle(cardType == CARD_TYPE_RETURNED ? "退疗程卡记录" : "办疗程卡记录");
		adapter = new ShopCardAdapter(this);
		((ShopCardAdapter) adapter).setListItemClickListener(this);
	}

	@Override
	protected List<Card> getData(Date date) {
		if (cardType == CARD_TYPE_RETURNED) {
			return CardDao.getInstance().findReturnedCardsOfShopByDay(date);
		}
		return CardDao.getInstance().findCardsOfShopByDay(date);
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position, Card item, long id) {
		Bundle bundle = new Bundle();
		// Only the card id is passed on to the detail screen.
		bundle.putInt("cardId", item.getId());
		GoPageUtil.goPage(this, AcCardDetail.class, bundle);
		UIUtils.anim2Left(this);
	}

	/**
	 * 作废: 办卡记录作废这张卡, 退卡记录撤销退卡
	 */
	@Override
	public void setOnItemClick(int type, int position) {
		final Card card = adapter.getItem(position);
		new PWConfirmInvalid(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.action(new Action<String>() {
					@Override
					public String action() {
						// The same button calls a different delete: on a returned-card record it
						// undoes the return, and on an issued-card record it voids the card
						// itself.
						return cardType == CARD_TYPE_RETURNED ? CardDao.getInstance().deleteReturnCard(card)
								: CardDao.getInstance().delete(card);
					}

					@Override
					public void callback(int code, String url, String object, AjaxStatus status) {
						if (code == 0) {
							UIUtils.showToast(AcShopCardList.this, "作废成功");
							// Runs only after a zero code, so a failed void shows no toast and
							// does not call doAction.
							doAction();
						}
					}
				});
			}
		}).show();
	}
}
