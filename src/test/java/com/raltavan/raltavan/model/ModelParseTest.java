/*
 * Parses JSON strings with the models' getFromJson factories and checks the conversions they
 * share. Money given as a string or a number becomes BigDecimal; null and absent keys become null;
 * date and date-time text reads back unchanged through Strings; Gson maps underscored keys and
 * nested attachment lists onto the Feed model.
 */
package com.raltavan.raltavan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonSyntaxException;
import com.raltavan.raltavan.entity.QRInfo;
import com.raltavan.raltavan.util.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** The JSON rules the models share: money, null/missing keys, dates, gson's underscored keys. */
@RunWith(RobolectricTestRunner.class)
public class ModelParseTest {

	@Test
	public void moneyFromNumberOrStringNullOrMissingGiveNullDateTime() {
		Account a = Account.getFromJson("{\"id\":1,\"money\":\"12.50\",\"trade_money\":3,\"owe_money\":null,"
				+ "\"time\":\"2015-06-01 10:20:30\",\"account_type\":null}");

		// Money given as the string 12.50 keeps its two decimals, so equals matches; the number 3
		// is compared with compareTo, because its scale may differ.
		assertEquals(new BigDecimal("12.50"), a.getMoney());
		assertEquals(0, new BigDecimal("3").compareTo(a.getTradeMoney()));
		assertNull(a.getOweMoney());
		assertNull(a.getAccountType());
		// customer_name is absent from the JSON and reads as null, the same as the explicit nulls.
		assertNull(a.getCustomerName());
		assertEquals("2015-06-01 10:20:30", Strings.textDateTime(a.getTime()));
	}

	@Test
	public void dateReadsTheDatePartOfADateTime() {
		// Only the date part of a date-time value is kept for a date field.
		Coupon c = Coupon.getFromJson("{\"id\":1,\"expired_date\":\"2015-07-09 00:00:00\"}");

		assertEquals("2015-07-09", Strings.textDate(c.getExpiredDate()));
	}

	@Test
	public void gsonModelsUseUnderscoredKeysAndDateTimes() {
		Feed f = Feed.getFromJson("{\"id\":2,\"feed_type\":2,\"created_at\":\"2015-06-01 08:00:00\","
				+ "\"feed_attachments\":[{\"small_url\":\"s.jpg\",\"middle_url\":\"m.jpg\"}]}");

		assertEquals(Integer.valueOf(2), f.getFeedType());
		assertEquals("2015-06-01 08:00:00", Strings.textDateTime(f.getCreatedAt()));
		assertEquals("m.jpg", f.getFeedAttachments().get(0).getMiddleUrl());
	}

	@Test(expected = JsonSyntaxException.class)
	public void qrTextThatIsNotJsonThrows() {
		// Valid code text parses first, so the expected exception can come only from the non-JSON
		// text on the next line.
		assertEquals(12, QRInfo.getFromJson("{\"id\":12}").getId());
		QRInfo.getFromJson("not a code");
	}
}
